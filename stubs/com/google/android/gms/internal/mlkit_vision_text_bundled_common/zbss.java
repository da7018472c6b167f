/*
 * Stand-in for ML Kit's internal text-result parcel (bundled text recognition), which can't be had
 * here. unnamed.RecognitionResult only holds, compares and prints it.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class zbss {
}
