/*
 * Holds the two ad callbacks as fields, so the getters always hand out the same instances. Loading
 * reports through adEvent, which setAdEvent must set before the ad finishes loading, since
 * onRewardedAdLoaded calls it directly. Showing reports through the rewardCallback fixed at
 * construction.
 */
package unnamed;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The callbacks of one rewarded ad: the load callback tells the AdEvent set last, the show
 * callback tells the RewardCallback when the reward is earned.
 */
public class RewardedAdHelper {
    public final RewardCallback rewardCallback;
    public AdEvent adEvent;

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            adEvent.onAdLoaded();
        }
    };
    public RewardedAdCallback showCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Called once the user has earned the reward, not merely when the ad is shown.
            rewardCallback.onRewarded();
        }
    };

    public RewardedAdHelper(RewardedAd rewardedAd, RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    public RewardedAdCallback getShowCallback() {
        return showCallback;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setAdEvent(AdEvent adEvent) {
        this.adEvent = adEvent;
    }
}
