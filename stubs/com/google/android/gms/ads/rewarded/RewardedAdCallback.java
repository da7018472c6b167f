/*
 * Stand-in for the old Google Mobile Ads (AdMob) RewardedAdCallback, which can't be had here.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
