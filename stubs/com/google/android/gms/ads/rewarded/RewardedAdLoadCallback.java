/*
 * Stand-in for the old Google Mobile Ads (AdMob) RewardedAdLoadCallback, which can't be had here.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    /** Called by RewardedAd.loadAd once the ad is loaded; does nothing unless overridden. */
    public void onRewardedAdLoaded() {
    }
}
