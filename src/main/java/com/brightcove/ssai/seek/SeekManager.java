package com.brightcove.ssai.seek;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.Timeline;

import java.util.HashSet;
import java.util.Set;

/**
 * A component that notifies about SSAI stream seek events.
 */
@Emits(events = "seekTo")
@ListensFor(events = {"seekTo", "didSeekTo"})
public class SeekManager extends AbstractComponent {

    // A set, so a listener is notified at most once per event; notification order is not defined.
    private Set<SeekListener> mSeekListeners = new HashSet<>();
    private Timeline mTimeline;

    /**
     * Creates a SeekManager with the given {@link EventEmitter} and {@link Timeline}.
     *
     * @param emitter   the event emitter to be used.
     * @param timeline  the timeline to be used.
     */
    public SeekManager(EventEmitter emitter, Timeline timeline) {
        super(emitter, SeekManager.class);
        mTimeline = timeline;

        // One handler serves both events and tells them apart by event type.
        EventListener seekHandler = new SeekHandler();
        addListener("seekTo", seekHandler);
        addListener("didSeekTo", seekHandler);
    }

    @Override
    public void removeListeners() {
        // Dropping the event listeners also drops every seek listener, so a manager reused
        // afterwards needs its seek listeners added again.
        super.removeListeners();

        removeAllSeekListeners();
    }

    /**
     * Adds a {@link SeekListener} listener.
     *
     * @param seekListener a seek listener.
     * @return true if the {@code seekListener} was added or false if the
     * {@code seekListener} had already been added.
     */
    public boolean addSeekListener(@NonNull SeekListener seekListener) {
        return mSeekListeners.add(seekListener);
    }

    /**
     * Removes a {@link SeekListener} listener.
     *
     * @param seekListener a seek listener.
     * @return true if the {@code seekListener} was successfully removed or false if the
     * {@code seekListener} doesn't exist.
     */
    public boolean removeSeekListener(@NonNull SeekListener seekListener) {
        return mSeekListeners.remove(seekListener);
    }

    /**
     * Removes all {@link SeekListener}s.
     */
    public void removeAllSeekListeners() {
        mSeekListeners.clear();
    }

    private void notifySeekStarted(long absoluteEndPosition) {
        for (SeekListener listener : mSeekListeners) {
            listener.onSeekTo(absoluteEndPosition);
        }
    }

    private void notifySeekEnded() {
        for (SeekListener listener : mSeekListeners) {
            listener.onSeekEnd();
        }
    }

    private void restoreSeek(Event event, long absolutePlayheadPositionMs) {
        // For an ad block this is the offset into the ad; for content it is the content position.
        long adRelativePosition = mTimeline.getRelativePlayheadPosition(absolutePlayheadPositionMs);
        // Both keys are written with the same value; their presence also makes handleSeekToEvent
        // return early if this event comes back to it.
        event.properties.put("originalSeekPosition", adRelativePosition);
        event.properties.put("originalSeekPositionLong", adRelativePosition);
    }

    private class SeekHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            String type = event.getType();
            switch (type) {
                case "seekTo":
                    handleSeekToEvent(event);
                    break;
                case "didSeekTo":
                    // didSeekTo only marks completion; none of its properties are read.
                    notifySeekEnded();
                    break;
            }
        }

        private void handleSeekToEvent(Event event) {
            // Seek events that already carry the original seek position are left untouched.
            if (event.properties.containsKey("originalSeekPosition")
                    || event.properties.containsKey("originalSeekPositionLong")) {
                return;
            }
            long seekPosition;
            // When both keys are present, the long property takes precedence over the int one.
            if (event.properties.containsKey("restoreSeekPositionLong")) {
                seekPosition = event.getLongProperty("restoreSeekPositionLong");
            } else {
                seekPosition = event.getIntegerProperty("restoreSeekPosition");
            }
            // -1 in the restore key marks a plain seek rather than a restore.
            if (seekPosition == -1) {
                // No position to restore: consume the event and notify the listeners instead.
                event.preventDefault();
                // The event is consumed here; acting on the requested position is left to the seek
                // listeners.
                event.stopPropagation();
                // The new seek position is absolute
                if (event.properties.containsKey("seekPositionLong")) {
                    seekPosition = event.getLongProperty("seekPositionLong");
                } else {
                    seekPosition = event.getIntegerProperty("seekPosition");
                }
                notifySeekStarted(seekPosition);
            } else {
                // Restoring a seek position: let the event go through with the original
                // seek position properties added.
                restoreSeek(event, seekPosition);
            }
        }
    }

}
