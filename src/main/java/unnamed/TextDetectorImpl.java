/*
 * Keeps the Context, model name and flag passed to its constructor in final public fields, fixed
 * for the object's life.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbsj;

/**
 * The text engine TextEngineCreator builds: the Context and model name it runs with, and the
 * creator's third argument (false there) as given.
 */
public final class TextDetectorImpl implements zbsj {
    public final Context context;
    public final String modelName;
    public final boolean flag;

    public TextDetectorImpl(Context context, String modelName, boolean flag) {
        this.context = context;
        this.modelName = modelName;
        this.flag = flag;
    }
}
