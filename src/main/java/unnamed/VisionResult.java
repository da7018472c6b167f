/*
 * An abstract value type with no state of its own. Subclasses supply the parcel, the status and
 * the cold-call flag through the three getters.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbss;

/**
 * A recognition result: its status, the text parcel, and whether it came from a cold call.
 */
public abstract class VisionResult {
    public abstract zbss getTextParcel();

    public abstract ResultStatus getStatus();

    public abstract boolean isFromColdCall();
}
