/*
 * Stand-in for the old Google Mobile Ads (AdMob) AdListener, which can't be had here.
 * Every ad event is a no-op to override; unnamed.InterstitialAdHolder overrides none.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
