/*
 * Holds the context, config, format and error handler shared by every subclass; all four are final
 * and set once by the constructor. Subclasses supply load, which takes the AdEvent to notify and
 * the request to send, and show, which takes the activity to display in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Base of the ad adapters: one ad of one format for one config; failures go to errorHandler.
 */
public abstract class BaseAdAdapter {
    public final Context context;
    public final AdConfig config;
    public final AdFormat format;
    public final ErrorHandler<BaseError> errorHandler;

    public BaseAdAdapter(Context context, AdConfig config, AdFormat format, ErrorHandler<BaseError> errorHandler) {
        this.context = context;
        this.config = config;
        this.format = format;
        this.errorHandler = errorHandler;
    }

    public abstract void show(Activity activity);

    public abstract void load(AdEvent adEvent, AdRequest adRequest);
}
