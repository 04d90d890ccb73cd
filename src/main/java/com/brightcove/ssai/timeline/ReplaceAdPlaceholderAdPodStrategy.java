package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.Collection;
import java.util.Iterator;

/**
 * Comparison strategy for merging two {@link AdPod}s into one.
 * In this case, slate {@link com.brightcove.ssai.ad.AdBreak}(s) of <code>currentAdPod</code> will be replaced by
 * <code>newAdPod</code>'s ones if those are not slates.
 */
final class ReplaceAdPlaceholderAdPodStrategy implements MergeStrategy<AdPod> {

    /**
     * Merge strategy.
     *
     * @param currentAdPod      the existing {@link AdPod}.
     * @param newAdPod          the new {@link AdPod}.
     * @return a new {@link AdPod} as <code>Optional</code> merged from both previous <code>AdPod</code>s, or an
     * empty <code>Optional</code> if no ad break was replaced.
     */
    @Override
    @NonNull
    public Optional<AdPod> merge(@NonNull AdPod currentAdPod, @NonNull AdPod newAdPod) {
        // The merged pod takes the current pod's relative start; the new pod's start is not used.
        AdPod mergedAdPod = AdPod.create(currentAdPod.getRelativeStartPosition());
        Collection<AdBreak> currentAdBreakList = currentAdPod.getAdBreakList();
        Collection<AdBreak> newAdBreakList = newAdPod.getAdBreakList();
        Iterator<AdBreak> currentAdBreakIterator = currentAdBreakList.iterator();
        Iterator<AdBreak> newAdBreakIterator = newAdBreakList.iterator();
        boolean didMergeHappen = false;
        // Breaks are paired by position, and the loop stops at the shorter list, so unpaired
        // breaks of either pod are dropped.
        while (currentAdBreakIterator.hasNext() && newAdBreakIterator.hasNext()) {
            AdBreak currentAdBreak = currentAdBreakIterator.next();
            AdBreak newAdBreak = newAdBreakIterator.next();
            // Only a slate replaced by a non-slate counts as a merge; a non-slate current break is
            // always kept.
            if (currentAdBreak.isSlate() && !newAdBreak.isSlate()) {
                mergedAdPod.addAdBreak(newAdBreak);
                didMergeHappen = true;
            } else {
                // Otherwise the current AdBreak is kept
                mergedAdPod.addAdBreak(currentAdBreak);
            }
        }
        Optional<AdPod> adPodOptional;
        // Empty when nothing was replaced, letting the caller keep the existing pod untouched.
        if (didMergeHappen) {
            adPodOptional = new Optional<>(mergedAdPod);
        } else {
            adPodOptional = Optional.empty();
        }
        return adPodOptional;
    }

}
