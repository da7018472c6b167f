/*
 * Stand-in for ML Kit's internal text-engine interface (bundled text recognition), which can't be
 * had here. The type the engine creator returns (unnamed.TextDetectorImpl implements it); nothing
 * calls a member of it.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public interface zbsj {
}
