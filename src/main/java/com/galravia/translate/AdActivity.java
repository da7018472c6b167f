/*
 * Hosts an interstitial ad. start launches the activity from the application context, and onCreate
 * asks Unity Ads to show ShiciApplication's interstitial placement. The show listener ends the
 * activity through onShowEnded whether the show completes or fails. onShowEnded clears the loaded
 * flag, asks ShiciApplication for the next load and finishes, so one launch shows at most one ad.
 */
package com.galravia.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

/**
 * Shows the loaded interstitial, then loads the next one and finishes.
 */
public class AdActivity extends Activity {

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required. When isFinish
     * is true, every open SunMainActivity is finished first, as ScreenActivity.relaunch does.
     */
    public static void start(boolean isFinish) {
        if (isFinish) {
            // Only SunMainActivity instances are finished; other tracked activities stay open.
            for (Activity activity : ShiciApplication.getInstance().activities) {
                if (activity instanceof SunMainActivity) {
                    activity.finish();
                }
            }
        }
        Intent intent = new Intent(ShiciApplication.getInstance().getApplicationContext(), AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShiciApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * The shown ad is used up whether it completes or fails.
     */
    public IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        // Start and click need no action; only the end of the show moves the flow on.
        @Override
        public void onUnityAdsShowStart(String placementId) {
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            onShowEnded();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            onShowEnded();
        }
    };

    public final void onShowEnded() {
        // Cleared before the next load is requested, so the used ad is not counted as ready in the
        // meantime.
        ShiciApplication.getInstance().interstitialLoaded = false;
        ShiciApplication.getInstance().loadInterstitialAd();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityAds.show(this, ShiciApplication.getInstance().interstitialPlacementId, new UnityAdsShowOptions(), showListener);
    }
}
