/*
 * Stand-in for the old Google Mobile Ads (AdMob) RewardedAd, which can't be had here.
 * Shows no real ad: loadAd loads at once and reports it; show grants the reward at once.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    /**
     * The context and ad unit id are dropped, so every unit id loads alike, while the SDK requests
     * that unit's ad.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    /** A shown ad is used up: the next show needs a new load. */
    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onUserEarnedReward(new RewardItem() {
        });
    }
}
