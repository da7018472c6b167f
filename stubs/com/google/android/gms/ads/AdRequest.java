/*
 * Stand-in for the old Google Mobile Ads (AdMob) AdRequest, which can't be had here.
 * Only passed through (unnamed.RewardedAdAdapter.load); it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
