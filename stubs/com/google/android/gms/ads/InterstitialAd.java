/*
 * Stand-in for the old Google Mobile Ads (AdMob) InterstitialAd, which can't be had here.
 * Only a parameter type (unnamed.InterstitialAdHolder); shows no ad.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
