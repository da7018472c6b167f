/*
 * Holds one text-recognition outcome as an immutable value: a status, a text parcel and a
 * cold-call flag. The VisionResult getters expose these, and equals, hashCode and toString all
 * work from the same three values.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbss;

public final class RecognitionResult extends VisionResult {
    public final ResultStatus status;
    public final zbss textParcel;
    public final boolean fromColdCall;

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any VisionResult, not only this class, and reads the other side through its
        // getters, so another implementation with the same three values compares equal.
        if (obj instanceof VisionResult) {
            VisionResult visionResult = (VisionResult) obj;
            if (this.status.equals(visionResult.getStatus()) && this.textParcel.equals(visionResult.getTextParcel()) && this.fromColdCall == visionResult.isFromColdCall()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = this.status.hashCode();
        int hashCode2 = this.textParcel.hashCode();
        // Folds the three fields together with the multiplier 1000003, and the flag enters as 1231
        // for true and 1237 for false, the same values Boolean.hashCode gives.
        return ((((hashCode ^ 1000003) * 1000003) ^ hashCode2) * 1000003) ^ (true != this.fromColdCall ? 1237 : 1231);
    }

    public final String toString() {
        String obj = this.status.toString();
        String obj2 = this.textParcel.toString();
        boolean z = this.fromColdCall;
        // The labels take 18 + 13 + 15 + 1 = 47 characters, and 5 more cover the longer flag text
        // "false", giving 52, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(obj.length() + 52 + obj2.length());
        sb.append("VkpResults{status=");
        sb.append(obj);
        sb.append(", textParcel=");
        sb.append(obj2);
        sb.append(", fromColdCall=");
        sb.append(z);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Arguments are stored as given, and a null status or parcel makes equals, hashCode and
     * toString throw NullPointerException.
     */
    public RecognitionResult(ResultStatus resultStatus, zbss zbssVar, boolean z) {
        this.status = resultStatus;
        this.textParcel = zbssVar;
        this.fromColdCall = z;
    }

    @Override // unnamed.VisionResult
    public final zbss getTextParcel() {
        return this.textParcel;
    }

    @Override // unnamed.VisionResult
    public final ResultStatus getStatus() {
        return this.status;
    }

    @Override // unnamed.VisionResult
    public final boolean isFromColdCall() {
        return this.fromColdCall;
    }
}
