/*
 * Wraps an interstitial ad and request around one listener instance, which is created with the
 * holder and returned unchanged by getAdListener.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHolder {
    public AdListener adListener = new AdListener() {
    };

    public InterstitialAdHolder(InterstitialAd interstitialAd, AdRequest2 request) {
    }

    public AdListener getAdListener() {
        return this.adListener;
    }

    public void onAdEvent(AdEvent adEvent) {
    }
}
