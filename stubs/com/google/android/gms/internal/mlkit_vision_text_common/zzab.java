/*
 * Stand-in for ML Kit's internal string helper (text recognition common), which can't be had here.
 */
package com.google.android.gms.internal.mlkit_vision_text_common;

public final class zzab {
    private zzab() {
    }

    /** True when {@code s} is null or empty. */
    public static boolean zzb(String s) {
        return s == null || s.isEmpty();
    }
}
