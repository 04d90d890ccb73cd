// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.captioning;

/** Describes one caption track. */
public class BrightcoveCaptionFormat {
    private final String language;
    private final String type;
    private final boolean isDefault;
    private final boolean hasInBandMetadataTrackDispatchType;

    private BrightcoveCaptionFormat(Builder b) {
        language = b.language;
        type = b.type;
        isDefault = b.isDefault;
        hasInBandMetadataTrackDispatchType = b.hasInBandMetadataTrackDispatchType;
    }

    public static Builder builder() { return new Builder(); }

    public String language() { return language; }

    public String type() { return type; }

    public boolean isDefault() { return isDefault; }

    public boolean hasInBandMetadataTrackDispatchType() { return hasInBandMetadataTrackDispatchType; }

    public static class Builder {
        private String language;
        private String type;
        private boolean isDefault;
        private boolean hasInBandMetadataTrackDispatchType;

        public Builder language(String language) { this.language = language; return this; }

        public Builder type(String type) { this.type = type; return this; }

        public Builder isDefault(boolean isDefault) { this.isDefault = isDefault; return this; }

        public Builder hasInBandMetadataTrackDispatchType(boolean value) {
            hasInBandMetadataTrackDispatchType = value;
            return this;
        }

        public BrightcoveCaptionFormat build() { return new BrightcoveCaptionFormat(this); }
    }
}
