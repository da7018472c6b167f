/*
 * Splash screen that shows a Unity Ads interstitial before opening SunMainActivity, unless
 * hasPremium is set. onCreate starts the load. The load listener then either shows the ad or, for
 * premium users or a failed load, goes straight on. The show listener moves on when the ad fails,
 * is clicked or completes, so every route ends in startMainActivity.
 */
package com.galravia.translate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import unnamed.ScreenUtil;

public class WelcomeActivity2 extends BaseActivity {

    /**
     * The same placement is both loaded and shown.
     */
    private String placementId = "Interstitial_Android";
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsAdLoaded: " + placementId);

            // Premium is checked again when the load finishes, so a change during loading skips
            // the ad.
            if (!ShiciApplication.getInstance().hasPremium) {
                // Show the ad:
                UnityAds.show(WelcomeActivity2.this, WelcomeActivity2.this.placementId, new UnityAdsShowOptions(), showListener);
            }
            else {
                startMainActivity();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);

            startMainActivity();
        }
    };

    private void startMainActivity() {
        // Several callbacks can call this for one ad, such as a click followed by completion;
        // after the first finish(), this check makes the later calls do nothing.
        if (isFinishing()) return;
        Intent intent = new Intent(WelcomeActivity2.this, SunMainActivity.class);
        startActivity(intent);
        finish();
    }

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            startMainActivity();
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            startMainActivity();
            Log.v("UnityAdsExample", "onUnityAdsShowClick222222: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            startMainActivity();
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //透明状态栏
        ScreenUtil.setTransparentStatus(this);
        ScreenUtil.setStatusBarLight(this);

        if (!ShiciApplication.getInstance().hasPremium) {
            // The screen just shows the layout until the load listener answers.
            UnityAds.load(placementId, loadListener);
        }
        else {
            startMainActivity();
        }
    }
}
