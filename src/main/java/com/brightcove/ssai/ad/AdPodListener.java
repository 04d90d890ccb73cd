/*
 * Callbacks that receive an AdPod at its start and at its end.
 */
package com.brightcove.ssai.ad;

public interface AdPodListener {
    void onAdPodStarted(AdPod adPod);

    void onAdPodEnded(AdPod adPod);
}
