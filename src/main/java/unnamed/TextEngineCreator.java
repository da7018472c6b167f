/*
 * Unwraps a Context passed through an IObjectWrapper, rejects null, and builds a TextDetectorImpl
 * for the model name that each concrete subclass supplies. The final constructor argument is
 * always false.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbse;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbsj;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbsk;

@KeepForSdk
public abstract class TextEngineCreator extends zbsk {
    @Override
    public final zbsj zbb(IObjectWrapper wrapper) throws RemoteException {
        // Preconditions.checkNotNull throws NullPointerException if the wrapper holds null, so a
        // detector is never built without a Context.
        Context context = Preconditions.checkNotNull((Context) ObjectWrapper.unwrap(wrapper));
        String modelName = getModelName();
        zbse.zba();
        return new TextDetectorImpl(context, modelName, false);
    }

    @KeepForSdk
    public abstract String getModelName();
}
