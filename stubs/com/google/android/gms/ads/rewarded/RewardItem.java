/*
 * Stand-in for the old Google Mobile Ads (AdMob) RewardItem, which can't be had here.
 * The reward handed to RewardedAdCallback.onUserEarnedReward; nothing reads it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
