/*
 * Stand-in for ML Kit's internal mapping function (text recognition common), which can't be had
 * here. unnamed.TextResultMapper implements it.
 */
package com.google.android.gms.internal.mlkit_vision_text_common;

public interface zzu {
    Object zza(Object obj);
}
