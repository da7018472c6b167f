/*
 * Application subclass that holds process-wide shared state; activities and fragments reach its
 * public fields through the static instance set in onCreate. At start-up it starts two ad SDKs,
 * registers itself for activity lifecycle callbacks and loads language names from DataClient. The
 * lifecycle callbacks count started activities to tell when the app went to the background, and
 * they set showAdOnResume after a long absence, which SunMainActivity reads in onResume. The Unity
 * ad load listeners only set loaded flags. adHandler runs a repeating main-thread loop that
 * refreshes the overlay toggle and can start the audio capture service.
 */
package com.galravia.translate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResults;
import unnamed.AppComponent;
import unnamed.ComponentFactory;
import unnamed.DataClient;
import unnamed.LanguageItem;
import unnamed.OverlayManager;

public class ShiciApplication extends Application implements Application.ActivityLifecycleCallbacks {


    /**
     * Null until onCreate runs, so every getInstance() caller depends on the application having
     * been created first.
     */
    public static ShiciApplication instance;
    /**
     * Built once in onCreate from ComponentFactory and shared statically.
     */
    public static AppComponent appComponent;

    public static ShiciApplication getInstance() {
        return instance;
    }


    /**
     * Current language pair; SunMainActivity.onStop writes these four values to preferences under
     * the translate_left_* and translate_right_* keys.
     */
    public String leftLanguageCode;
    public String leftLanguageName;
    public String rightLanguageCode;
    public String rightLanguageName;

    public int launchCount = 1;
    /**
     * Also saved by SunMainActivity.onStop, under translate_open.
     */
    public boolean translateOpen = false;
    public boolean languagesLoaded = false;
    public boolean autoTranslate=false;
    public List<SunLanguage> languages = new ArrayList<>();

    public final TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appIcon(R.mipmap.ic_banner)
                .appId("YOUR_PANGLE_APP_ID")
                .supportMultiProcess(false)
                .coppa(0)
                .build();
    }


    public boolean bannerVisible = false;
    public boolean intervalAdEnabled = false;
    public boolean intervalAdRunning = false;
    public boolean interstitialPending = false;

    public boolean hasPremium = false;

    public Purchase purchase = null;


    /**
     * Each activity that has been created and not yet destroyed, kept in creation order by
     * onActivityCreated and onActivityDestroyed.
     */
    public ArrayList<Activity> activities = new ArrayList<>();
    public ArrayList<ActivityResults.ResultEntry> pendingResults = new ArrayList<>();
    /**
     * Filled asynchronously by loadLanguageNames, so it can be empty or stale until the query
     * succeeds.
     */
    public ArrayList<String> languageNames = new ArrayList<>();


    public boolean adsEnabled = true;

    /**
     * Delay in seconds between adHandler loop iterations; it is multiplied by 1000 when
     * scheduling, so the default 3 gives 3000 ms.
     */
    public int reloadIntervalSeconds = 3;
    /**
     * While true, each adHandler message schedules another message 1; setting it to false ends the
     * loop after the current iteration.
     */
    public boolean autoReloadEnabled = false;


    public int interstitialFrequency = 0;

    /**
     * Saved by SunMainActivity.onStop under translate_forward_sun_new.
     */
    public int forwardSunMode = 1;


    public DataClient dataStore;


    /**
     * Queries all LanguageItem entries and replaces languageNames with their names in result
     * order. The list is cleared only inside the success listener, so the old names stay until new
     * results arrive, and they are left unchanged if the query never succeeds. dataStore must
     * already be set, which onCreate ensures before the first call.
     */
    public void loadLanguageNames() {
        dataStore.getItems(LanguageItem.class)
                .addOnSuccessListener(results -> {
                    languageNames.clear();
                    for (LanguageItem item : results) {
                        languageNames.add(item.getName());
                    }
                });
    }


    public List<SunLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<SunLanguage> languages) {
        this.languages = languages;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public boolean getLanguagesLoaded() {
        return languagesLoaded;
    }

    public boolean getAutoTranslate() {
        return autoTranslate;
    }

    public boolean isAutoTranslate() {
        return autoTranslate;
    }

    public boolean getAutoReloadEnabled() {
        return autoReloadEnabled;
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    public void setBannerVisible(boolean bannerVisible) {
        this.bannerVisible = bannerVisible;
    }

    public boolean isIntervalAdEnabled() {
        return intervalAdEnabled;
    }

    public void setIntervalAdEnabled(boolean intervalAdEnabled) {
        this.intervalAdEnabled = intervalAdEnabled;
    }

    public boolean isIntervalAdRunning() {
        return intervalAdRunning;
    }

    public void setIntervalAdRunning(boolean intervalAdRunning) {
        this.intervalAdRunning = intervalAdRunning;
    }


    /**
     * Number of started but not yet stopped activities; it goes up in onActivityStarted and down
     * in onActivityStopped.
     */
    public int activeActivityCount = 0;


    /**
     * Set when the last started activity stops; backgroundSince then records that moment in epoch
     * milliseconds.
     */
    public boolean inBackground = false;
    public boolean interstitialLoaded = false;
    public long backgroundSince = 0;
    /**
     * Raised only by onActivityStarted after a long background stay, and cleared again on every
     * later activity start.
     */
    public boolean showAdOnResume = false;
    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that code run during the rest of start-up can use
        // getInstance().
        instance = this;
        appComponent = ComponentFactory.builder().build();
        // Both callbacks are empty, so the success or failure of this SDK start is not recorded
        // anywhere.
        TTAdSdk.init(this, buildAdConfig(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int i, String s) {

            }
        });




        Log.e("UnityAdsExample", "__");
        UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.v("UnityAdsExample", "Unity Ads initialization complete");
            }


            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                Log.v("UnityAdsExample", "Unity Ads initialization failed: [" + unityAdsInitializationError + "] " + s);
            }
        });

        // From here on, the lifecycle methods below receive callbacks for every activity in the
        // process.
        registerActivityLifecycleCallbacks(this);

        // Must come before loadLanguageNames, which dereferences dataStore.
        dataStore = DataClient.getInstance();
        loadLanguageNames();


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activeActivityCount++;
        showAdOnResume = false;   // 每次回到前台先重置

        // Only the first start after the count reached zero takes this branch, so each return from
        // the background is measured once.
        if (inBackground) {
            inBackground = false;

            // The check below is strictly greater than 240000 ms: 5 minutes away gives 300000 and
            // raises the flag, while exactly 4 minutes does not.
            long bgDuration = System.currentTimeMillis() - backgroundSince;

            // 判断是否在后台停留超过 4 分钟
            if (bgDuration > 4 * 60 * 1000L) {
                showAdOnResume = true;
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        activeActivityCount--;
        // Switching between two activities keeps the count above zero, because the new activity
        // starts before the old one stops; only leaving the app drops it to zero.
        if (activeActivityCount <= 0) {
            inBackground = true;
            backgroundSince = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }


    /**
     * Sets interstitialLoaded when Unity reports the placement loaded; on failure it only logs and
     * leaves the flag as it was. SunMainActivity checks that flag to decide between showing an ad
     * and loading one.
     */
    public IUnityAdsLoadListener interstitialLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            ShiciApplication.getInstance().interstitialLoaded = true;
            Log.e("UnityAdsExample", "onUnityAdsAdLoaded " + s);

        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + s + " with error: [" + unityAdsLoadError + "] " + s1);
        }
    };

    public String interstitialPlacementId =
                 "Interstitial_Android";


    /**
     * Asynchronous: the result arrives in interstitialLoadListener. SunMainActivity calls this
     * only after UnityAds.isInitialized() returns true.
     */
    public void loadInterstitialAd() {
        UnityAds.load(interstitialPlacementId, interstitialLoadListener);
    }



    public IUnityAdsLoadListener rewardedLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            ShiciApplication.getInstance().rewardedLoaded = true;
            Log.e("UnityAdsExample", "onUnityAdsAdLoaded " + s);
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + s + " with error: [" + unityAdsLoadError + "] " + s1);
        }
    };

    /**
     * Set by rewardedLoadListener once the rewarded placement has loaded.
     */
    public boolean rewardedLoaded = false;
    public String rewardedPlacementId =  "Rewarded_Android";
    public void loadRewardedAd() {
        UnityAds.load(rewardedPlacementId, rewardedLoadListener);
    }



    /**
     * Runs on the main looper, so both message kinds run on the UI thread. Message 1 is one loop
     * iteration. Message 2 does the same work and also starts AudioCaptureService, then continues
     * with message 1, so the service is started once while the loop repeats. Each message
     * schedules message 1 again after reloadIntervalSeconds*1000 ms, but only while
     * autoReloadEnabled is true.
     */
    public Handler adHandler =new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ShiciApplication.getInstance().intervalAdEnabled = true;
                ShiciApplication.getInstance().intervalAdRunning = true;

                OverlayManager.TranslateServiceToggle.refresh(getApplicationContext());
                // 重新发送消息继续循环
                if (ShiciApplication.this.autoReloadEnabled) {
                    adHandler.sendEmptyMessageDelayed(1,
                            ShiciApplication.this.reloadIntervalSeconds * 1000);
                }
            }
            else if(msg.what == 2){
                ShiciApplication.getInstance().intervalAdEnabled = true;
                ShiciApplication.getInstance().intervalAdRunning = true;
                Intent serviceIntent = new Intent(getApplicationContext(), AudioCaptureService.class);
                // From Android 8.0 (API 26) a service that may start while the app is in the
                // background must use startForegroundService; older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    getApplicationContext().startService(serviceIntent);
                }
                OverlayManager.TranslateServiceToggle.refresh(getApplicationContext());
                // Schedules message 1, not 2, so later iterations skip the service start.
                if (ShiciApplication.this.autoReloadEnabled) {
                    adHandler.sendEmptyMessageDelayed(1,
                            ShiciApplication.this.reloadIntervalSeconds * 1000);
                }
            }
        }
    };
}
