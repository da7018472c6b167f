/*
 * Stand-in for ML Kit's internal text-block parcel (text recognition common), which can't be had
 * here. Holds only the fields unnamed.TextResultMapper reads.
 */
package com.google.android.gms.internal.mlkit_vision_text_common;

import java.util.List;

public class zzr {
    /** The block's lines. */
    public List zzb;
    /** The block's text. */
    public String zzd;
    /** The block's language code. */
    public String zzf;
}
