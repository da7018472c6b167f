/*
 * Wraps one rewarded ad for the ad unit id from its config, with a helper that holds the reward
 * callback and supplies the load and show callbacks. load must run first: show checks isLoaded and
 * otherwise reports adNotLoaded through the error handler instead of showing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

/* Ad Rewarded Module for Admob */
public class RewardedAdAdapter extends BaseAdAdapter {

      public RewardedAd rewardedAd;
      public RewardedAdHelper callbackWrapper;

    public RewardedAdAdapter(Context context, AdFormat format, AdConfig config, ErrorHandler errorHandler, RewardCallback callback) {
        super(context, config, format, errorHandler);
        rewardedAd = new RewardedAd(this.context, this.config.getAdUnitId());
        callbackWrapper = new RewardedAdHelper(rewardedAd, callback);
}

    @Override
    public void show(Activity activity) {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show(activity, callbackWrapper.getShowCallback());
        } else {
            errorHandler.handleError(AdErrors.adNotLoaded(config));
        }
    }

    @Override
    public void load(AdEvent adEvent, AdRequest adRequest) {
        // The event is handed to the helper before loading starts, so the load callback can report
        // to this request's event.
        callbackWrapper.setAdEvent(adEvent);
        rewardedAd.loadAd(adRequest, callbackWrapper.getLoadCallback());
    }
}
