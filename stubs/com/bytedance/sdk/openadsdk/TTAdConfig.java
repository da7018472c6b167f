/*
 * Stand-in for the Pangle ad SDK's TTAdConfig, which can't be had here.
 * The stand-in SDK reads no setting, so the builder keeps none.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appIcon(int iconId) {
            return this;
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder coppa(int coppa) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
