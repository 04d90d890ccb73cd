// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.analytics.insights;

/** Analytics facts about an ad or ad pod; unset fields are null. */
public class AdInsight {
    public enum AdPodType { PRE, MID, POST }

    public enum AdsPodRequestMode { ON_LOAD }

    private final Builder b;

    private AdInsight(Builder b) {
        this.b = b.copy();
    }

    public String getEventName() { return b.eventName; }
    public Integer getAdsPodIndex() { return b.adsPodIndex; }
    public Integer getAdsPodAdCount() { return b.adsPodAdCount; }
    public Integer getAdsAdIndex() { return b.adsAdIndex; }
    public Double getAdsPodDuration() { return b.adsPodDuration; }
    public Double getAdsAdDuration() { return b.adsAdDuration; }
    public String getAdsPodHost() { return b.adsPodHost; }
    public AdPodType getAdPodType() { return b.adPodType; }
    public AdsPodRequestMode getAdsPodRequestMode() { return b.adsPodRequestMode; }
    public Long getAdsPodTimeOffset() { return b.adsPodTimeOffset; }
    public String getAdsAdSystem() { return b.adsAdSystem; }
    public String getAdsAdIsci() { return b.adsAdIsci; }
    public String getAdsAdCreativeId() { return b.adsAdCreativeId; }
    public String getAdsAdTitle() { return b.adsAdTitle; }
    public Double getAdsAdAudibleDuration() { return b.adsAdAudibleDuration; }
    public Double getAdsAdPlayDuration() { return b.adsAdPlayDuration; }
    public Boolean getAdsAdSkipped() { return b.adsAdSkipped; }
    public Boolean getAdsAdInteraction() { return b.adsAdInteraction; }
    public Long getAdsAdSkipTimeOffset() { return b.adsAdSkipTimeOffset; }

    public static class Builder implements Cloneable {
        private String eventName, adsPodHost, adsAdSystem, adsAdIsci, adsAdCreativeId, adsAdTitle;
        private Integer adsPodIndex, adsPodAdCount, adsAdIndex;
        private Double adsPodDuration, adsAdDuration, adsAdAudibleDuration, adsAdPlayDuration;
        private AdPodType adPodType;
        private AdsPodRequestMode adsPodRequestMode;
        private Long adsPodTimeOffset, adsAdSkipTimeOffset;
        private Boolean adsAdSkipped, adsAdInteraction;

        public Builder setEventName(String v) { eventName = v; return this; }
        public Builder setAdsPodIndex(Integer v) { adsPodIndex = v; return this; }
        public Builder setAdsPodAdCount(int v) { adsPodAdCount = v; return this; }
        public Builder setAdsAdIndex(int v) { adsAdIndex = v; return this; }
        public Builder setAdsPodDuration(double seconds) { adsPodDuration = seconds; return this; }
        public Builder setAdsAdDuration(double seconds) { adsAdDuration = seconds; return this; }
        public Builder setAdsPodHost(String v) { adsPodHost = v; return this; }
        public Builder setAdPodType(AdPodType v) { adPodType = v; return this; }
        public Builder setAdsPodRequestMode(AdsPodRequestMode v) { adsPodRequestMode = v; return this; }
        public Builder setAdsPodTimeOffset(Long ms) { adsPodTimeOffset = ms; return this; }
        public Builder setAdsAdSystem(String v) { adsAdSystem = v; return this; }
        public Builder setAdsAdIsci(String v) { adsAdIsci = v; return this; }
        public Builder setAdsAdCreativeId(String v) { adsAdCreativeId = v; return this; }
        public Builder setAdsAdTitle(String v) { adsAdTitle = v; return this; }
        public Builder setAdsAdAudibleDuration(double seconds) { adsAdAudibleDuration = seconds; return this; }
        public Builder setAdsAdPlayDuration(double seconds) { adsAdPlayDuration = seconds; return this; }
        public Builder setAdsAdSkipped(boolean v) { adsAdSkipped = v; return this; }
        public Builder setAdsAdInteraction(boolean v) { adsAdInteraction = v; return this; }
        public Builder setAdsAdSkipTimeOffset(long seconds) { adsAdSkipTimeOffset = seconds; return this; }

        public AdInsight build() { return new AdInsight(this); }

        private Builder copy() {
            try {
                return (Builder) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
