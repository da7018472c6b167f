/*
 * Stand-in for ML Kit's internal setup hook (bundled text recognition), which can't be had here.
 * unnamed.TextEngineCreator calls zba() before building an engine; the stand-in has nothing to set up.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class zbse {
    private zbse() {
    }

    public static void zba() {
    }
}
