/*
 * Hands out a load callback and a reward callback for a rewarded ad. Both callbacks, the
 * constructor and onEvent have empty bodies, so neither constructor argument is kept.
 */
package unnamed;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdHolder {
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
    };
    public RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
        }
    };

    public RewardedAdHolder(RewardedAd rewardedAd, AdConfig adConfig) {
    }

    /**
     * Returns the same callback object on every call, created together with the holder.
     */
    public RewardedAdCallback getRewardCallback() {
        return rewardCallback;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void onEvent(AdEvent adEvent) {
    }
}
