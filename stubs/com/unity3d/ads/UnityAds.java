/*
 * Stand-in for the Unity Ads SDK (UnityAds), which can't be had here. It shows no real ad.
 * initialize completes, load loads, show starts and completes, each reported on the main looper
 * as a later message; until initialize's message has run, isInitialized is false. Tests steer
 * the next load or show through the public static fields below.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** Test hook: when set, the next load fails with this error; cleared by that load. */
    public static UnityAdsLoadError nextLoadError;
    /** Test hook: when set, the next show fails with this error; cleared by that show. */
    public static UnityAdsShowError nextShowError;
    /** Test hook: the state the next completed show reports; back to COMPLETED after it. */
    public static UnityAdsShowCompletionState nextShowState = UnityAdsShowCompletionState.COMPLETED;
    /** Test hook: when set, the next show reports a click between its start and its completion. */
    public static boolean nextShowClicked;

    private static boolean initialized;

    private UnityAds() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Every call makes isInitialized false until its message runs, while in the SDK a second
        // initialize does not turn isInitialized back to false.
        initialized = false;
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        UnityAdsLoadError error = nextLoadError;
        nextLoadError = null;
        post(() -> {
            if (error != null) {
                listener.onUnityAdsFailedToLoad(placementId, error, "stand-in load failure");
            } else {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /**
     * This stub shows whether or not initialize has finished or the placement was loaded, while
     * the SDK reports NOT_INITIALIZED or NOT_READY to onUnityAdsShowFailure in those cases.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        UnityAdsShowError error = nextShowError;
        UnityAdsShowCompletionState state = nextShowState;
        boolean clicked = nextShowClicked;
        nextShowError = null;
        nextShowState = UnityAdsShowCompletionState.COMPLETED;
        nextShowClicked = false;
        post(() -> {
            if (error != null) {
                listener.onUnityAdsShowFailure(placementId, error, "stand-in show failure");
            } else {
                listener.onUnityAdsShowStart(placementId);
                if (clicked) {
                    listener.onUnityAdsShowClick(placementId);
                }
                listener.onUnityAdsShowComplete(placementId, state);
            }
        });
    }
}
