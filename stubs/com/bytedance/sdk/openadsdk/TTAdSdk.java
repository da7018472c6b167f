/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which can't be had here.
 * init always succeeds at once; no ad network is reached.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.success();
    }
}
