package com.brightcove.ssai.tracking;

/**
 * Used to enclose tracking configuration parameters
 */
public final class TrackingConfig {

    /**
     * Set only from the builder, and this class has no setter, so a built config keeps its value.
     */
    private boolean timedTrackingEventsEnabled;

    private TrackingConfig(Builder builder) {
        timedTrackingEventsEnabled = builder.timedTrackingEventsEnabled;
    }

    /**
     * If enabled, the tracker will send the timed tracking events to the servers.
     * Defaults to true
     *
     * @return whether the timed tracking event will send the timed tracking events or not
     */
    public boolean isTimedTrackingEventsEnabled() {
        return timedTrackingEventsEnabled;
    }

    public static class Builder {
        /**
         * Timed tracking is on unless the builder disables it, so a default build sends timed
         * events.
         */
        private boolean timedTrackingEventsEnabled = true;

        /**
         * If enabled, the tracker will send the timed tracking events to the servers.
         * Defaults to true
         *
         * @param timedTrackingEventsEnabled whether the timed tracking event will send the timed tracking events or not
         * @return the {@link Builder}
         */
        public Builder setTimedTrackingEventsEnabled(boolean timedTrackingEventsEnabled) {
            this.timedTrackingEventsEnabled = timedTrackingEventsEnabled;
            return this;
        }

        public TrackingConfig build() {
            // The builder's value is copied at build time, so later builder changes do not affect
            // configs already built.
            return new TrackingConfig(this);
        }
    }
}
