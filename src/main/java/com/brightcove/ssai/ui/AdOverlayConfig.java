package com.brightcove.ssai.ui;

/**
 * Immutable class to configure AdOverlay.
 */
public final class AdOverlayConfig {

    /**
     * These are set only in the private constructor and have no setters, so a built config keeps
     * the values it was built with.
     */
    private boolean remainingAdBreakDurationEnabled;
    private boolean remainingAdDurationEnabled;
    private boolean numberOfRemainingAdsEnabled;


    /**
     * The builder's values are copied at build time, so later builder calls do not change configs
     * already built.
     */
    private AdOverlayConfig(Builder builder) {
        remainingAdBreakDurationEnabled = builder.remainingAdBreakDurationEnabled;
        remainingAdDurationEnabled = builder.remainingAdDurationEnabled;
        numberOfRemainingAdsEnabled = builder.numberOfRemainingAdsEnabled;
    }

    /**
     * Builder class to create an instance of {@link AdOverlayConfig}.
     */
    public static class Builder {
        /**
         * Every flag defaults to false, so a bare Builder builds a config with all countdowns
         * disabled.
         */
        private boolean remainingAdBreakDurationEnabled;
        private boolean remainingAdDurationEnabled;
        private boolean numberOfRemainingAdsEnabled;

        /**
         * Enables remaining ad break duration count down.
         * @param remainingAdBreakDurationEnabled True to enable remaining ad break duration countdown, otherwise false.
         * @return This builder.
         */
        public Builder setRemainingAdBreakDurationEnabled(boolean remainingAdBreakDurationEnabled) {
            this.remainingAdBreakDurationEnabled = remainingAdBreakDurationEnabled;
            return this;
        }

        /**
         * Enables remaining ad duration countdown.
         * @param remainingAdDurationEnabled True to enable remaining ad duration countdown, otherwise false.
         * @return This builder.
         */
        public Builder setRemainingAdDurationEnabled(boolean remainingAdDurationEnabled) {
            this.remainingAdDurationEnabled = remainingAdDurationEnabled;
            return this;
        }

        /**
         * Enables number of remaining ads countdown.
         * @param numberOfRemainingAdsEnabled True to enable number of remaining ads countdown, otherwise false.
         * @return This builder.
         */
        public Builder setNumberOfRemainingAdsEnabled(boolean numberOfRemainingAdsEnabled) {
            this.numberOfRemainingAdsEnabled = numberOfRemainingAdsEnabled;
            return this;
        }

        /**
         * Builds the immutable {@link AdOverlayConfig} from this builder
         * @return The {@link AdOverlayConfig} holding the values set on this builder.
         */
        public AdOverlayConfig build() {
            // Each call returns a new instance, so one builder can produce several configs.
            return new AdOverlayConfig(this);
        }
    }

    /**
     * Returns the enabled state of remaining ad break duration count down.
     */
    public boolean isRemainingAdBreakDurationEnabled() {
        return remainingAdBreakDurationEnabled;
    }

    /**
     * Returns the enabled state of remaining ad duration countdown.
     */
    public boolean isRemainingAdDurationEnabled() {
        return remainingAdDurationEnabled;
    }

    /**
     * Returns the enabled state of number of remaining ads countdown.
     */
    public boolean isNumberOfRemainingAdsEnabled() {
        return numberOfRemainingAdsEnabled;
    }

    /**
     * equals and hashCode cover all three flags; a new field must be added to both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this getClass check behaves like instanceof.
        if (o == null || getClass() != o.getClass()) return false;

        AdOverlayConfig that = (AdOverlayConfig) o;

        if (remainingAdBreakDurationEnabled != that.remainingAdBreakDurationEnabled) return false;
        if (remainingAdDurationEnabled != that.remainingAdDurationEnabled) return false;
        return numberOfRemainingAdsEnabled == that.numberOfRemainingAdsEnabled;
    }

    @Override
    public int hashCode() {
        // Example: flags true, false, true give 1, then 31*1+0 = 31, then 31*31+1 = 962.
        int result = (remainingAdBreakDurationEnabled ? 1 : 0);
        result = 31 * result + (remainingAdDurationEnabled ? 1 : 0);
        result = 31 * result + (numberOfRemainingAdsEnabled ? 1 : 0);
        return result;
    }
}
