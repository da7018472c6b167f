/*
 * Maps one recognized text element to a RecognizedText.TextResultBuilder, passing along the Matrix
 * fixed at construction so every element this mapper converts uses the same transform.
 */
package unnamed;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzab;
import com.google.android.gms.internal.mlkit_vision_text_common.zzr;
import com.google.android.gms.internal.mlkit_vision_text_common.zzu;

import java.util.List;

public final class TextResultMapper implements zzu {
    public final Matrix matrix;

    public TextResultMapper(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_text_common.zzu
    public final Object zza(Object obj) {
        List listB = TextUtils.toLineList(((zzr) obj).zzb);
        // The line list is built first and serves both as the lines and as the source of the
        // bounding box. When zzab.zzb holds for the text it becomes "", and when it holds for the
        // language field that becomes "und".
        return new RecognizedText.TextResultBuilder(zzab.zzb(((zzr) obj).zzd) ? "" : ((zzr) obj).zzd, TextUtils.boundingBox(listB), listB, zzab.zzb(((zzr) obj).zzf) ? "und" : ((zzr) obj).zzf, this.matrix);
    }
}
