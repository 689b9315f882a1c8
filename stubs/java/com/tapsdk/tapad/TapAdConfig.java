/*
 * Stand-in for the TapAd SDK's configuration (not served by any registry).
 */
package com.tapsdk.tapad;

public class TapAdConfig {
    public long mediaId;
    public String mediaName;
    public String mediaKey;
    public String mediaVersion;
    public boolean debug;
    public String gameChannel;
    public TapAdCustomController customController;

    public static class Builder {
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            config.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            config.mediaKey = mediaKey;
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            config.mediaVersion = mediaVersion;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            config.gameChannel = gameChannel;
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TapAdConfig build() {
            return config;
        }
    }
}
