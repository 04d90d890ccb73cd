/*
 * Immutable bundle of a creative's click-through, click-tracking and custom clicks, tagged with
 * the ad type. Instances come only from the two static factories. Video clicks are LINEAR and keep
 * their custom clicks, while companion clicks are COMPANION and always have an empty custom list.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreativeClicks {

    private final Click mClickThrough;
    private final List<Click> mClickTrackingList;
    private final List<Click> mCustomClickList;
    private final Ad.Type mAdType;

    static CreativeClicks createVideoClicks(@NonNull Click clickThrough, @NonNull List<Click> clickTrackingList, @NonNull List<Click> customClickList) {
        return new CreativeClicks(Ad.Type.LINEAR, clickThrough, clickTrackingList, customClickList);
    }

    static CreativeClicks createCompanionClicks(@NonNull Click clickThrough, @NonNull List<Click> clickTrackingList) {
        return new CreativeClicks(Ad.Type.COMPANION, clickThrough, clickTrackingList, Collections.<Click>emptyList());
    }

    private CreativeClicks(@NonNull Ad.Type adType, @NonNull Click clickThrough, @NonNull List<Click> clickTrackingList, @NonNull List<Click> customClickList) {
        mAdType = adType;
        mClickThrough = clickThrough;
        // Copying the caller's lists means later changes to those lists do not reach this object.
        mClickTrackingList = new ArrayList<>(clickTrackingList);
        mCustomClickList = new ArrayList<>(customClickList);
    }

    @NonNull
    public Click getClickThrough() {
        return mClickThrough;
    }

    @NonNull
    public List<Click> getClickTrackingList() {
        // Returns a read-only view, so callers cannot add or remove clicks; any attempt throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(mClickTrackingList);
    }

    @NonNull
    public List<Click> getCustomClickList() {
        return Collections.unmodifiableList(mCustomClickList);
    }

    @NonNull
    public Ad.Type getAdType() {
        return mAdType;
    }
}
