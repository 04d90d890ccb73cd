/*
 * Callback that receives ad pods built from timed ad metadata.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

interface TimedAdPodListener {
    void onTimedAdPodFound(@NonNull AdPod adPod);
}
