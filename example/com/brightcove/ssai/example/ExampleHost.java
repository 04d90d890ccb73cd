/*
 * An example host app: it plays one VMAP through the SSAI plug-in and prints the plug-in's events.
 *
 *   mvn -q -Pexample test -Dvmap=<VMAP URL | path to a VMAP file | source:VMAP URL>
 *
 * It runs under Robolectric on the stand-in player of stubs/. The host's part is the block
 * marked "host" in run(): an Activity with a BaseVideoView and a companion container, an
 * SSAIComponent made on the view, event listeners, processVideo(...) and start(). The rest reads
 * the argument, moves the main looper's clock so the stand-in player plays, and prints.
 */
package com.brightcove.ssai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.iabparser.vast.Impression;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

/**
 * Runs as a single Robolectric test so that the Activity, views and main looper exist. run()
 * drives the loops, and print and printTexts report through the emitter's listeners and the view
 * tree.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** What the plug-in emits, less "progress"/"adProgress" (every 500 ms; see printTexts). */
    private static final String[] EVENTS = {"registerPlugin", "adDataReady", "error", "adError",
            "setMarkers", "adBreakStarted", "startAdBreak", "startAd", "adStarted", "startLinear",
            "sendImpression", "sendTrackingBeacon", "endLinear", "adCompleted", "endAd", "endAdBreak",
            "adBreakCompleted", "startCompanion", "renderedCompanion", "endCompanion", "adPaused",
            "adResumed", "skipAd", "seekTo", "clickLinearCreative", "Ad Clicked", "adViewableImpression",
            "willResumeContent", "setMediaControllerConfig", "restoreDefaultMediaController",
            "showMediaControls", "completed"};
    /** The overlay's and the ad control bar's texts. */
    private static final int[] TEXTS = {R.id.text_ad_countdown, R.id.text_ad_skip,
            R.id.text_ad_number_countdown, R.id.text_single_ad_duration_countdown};

    /**
     * Shared by run(), which polls isPlaying(), and by printTexts and stamp, which read its views
     * and playhead.
     */
    private BaseVideoView videoView;
    /**
     * Set by print on "adDataReady" to the timeline's total length and read once by run() to bound
     * the play loop; if that event never arrives it stays 0 and only the 10 s margin is played.
     */
    private long totalMs;
    /**
     * Set by print on "error", "adError" or "completed"; both loops in run() check it, so any of
     * these ends the run early.
     */
    private boolean done;
    /**
     * The last printed ui text; it starts empty, so the first printTexts call always prints
     * because its text is never empty.
     */
    private String texts = "";

    @Test
    public void run() throws Exception {
        // The default is empty, and a literal "${vmap}" is removed, so an unfilled placeholder
        // reads as no argument.
        String arg = System.getProperty("vmap", "").replace("${vmap}", "").trim();
        boolean bySource = arg.startsWith("source:");
        String url = bySource ? arg.substring(7).trim() : arg.contains("://") ? arg : null;
        File file = new File(arg);
        // The file is read only when no URL was taken, so a URL is never also read as a file.
        String inline = url == null && file.isFile() && file.canRead() ? Files.readString(file.toPath()) : null;
        // A source: argument whose remainder lacks "://" is rejected here too. For example,
        // "source:v.xml" gives url "v.xml" and inline stays null, so the usage text is printed.
        if ((url == null || !url.contains("://")) && (inline == null || inline.isBlank())) {
            // With no argument only the usage line is printed; otherwise the unreadable argument
            // is quoted first.
            System.out.println((arg.isEmpty() ? "" : "Cannot read \"" + arg + "\". ")
                    + "Give -Dvmap=<VMAP URL | path to a readable VMAP file | source:VMAP URL>");
            return;
        }

        // ---- host: what an app does to use the plug-in ----
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        videoView = new BaseVideoView(activity);
        FrameLayout companions = new FrameLayout(activity);
        root.addView(videoView);
        root.addView(companions);
        activity.setContentView(root);
        // The listeners are attached before the component exists, so any event it emits while it
        // is built or started is printed.
        for (String type : EVENTS) {
            videoView.getEventEmitter().on(type, this::print);
        }
        SSAIComponent ssai = new SSAIComponent(activity, videoView);
        ssai.addCompanionContainer(companions);
        if (bySource) {
            // As a catalog video would: the source carries the VMAP URL, and the VMAP's content
            // URI replaces the source's own URL.
            Video video = Video.createVideo("https://example.com/placeholder.m3u8");
            // Every source in every collection gets the same "vmap" property, so it is present
            // whichever source ends up selected.
            for (SourceCollection collection : video.getSourceCollections().values()) {
                for (Source source : collection.getSources()) {
                    source.getProperties().put("vmap", url);
                }
            }
            ssai.processVideo(video);
        } else {
            // processVideo(String) receives either the URL or the file's VMAP text.
            ssai.processVideo(url != null ? url : inline);
        }
        // start() comes after processVideo, once the VMAP or its URL has been handed over.
        ssai.start();
        // ---- end of the host's part ----

        // A VMAP URL is fetched on a background thread: run the looper until playback starts.
        long deadline = System.currentTimeMillis() + 15000;
        // idle() runs the tasks already due without moving the looper clock, and the 5 ms sleep
        // gives the background fetch real time to post its result.
        while (!done && !videoView.isPlaying()) {
            if (System.currentTimeMillis() > deadline) {
                System.out.println("No playback after 15 s (nothing came of that VMAP); stopping.");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Play on the looper's clock until "completed", or the stream's length and a margin.
        long end = SystemClock.uptimeMillis() + totalMs + 10000;
        while (!done && SystemClock.uptimeMillis() < end) {
            // Each step advances 100 ms and runs everything due by then, so the overlay texts are
            // sampled at that granularity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printTexts();
        }
        // Runs the tasks that the last step or a listener posted before the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the detail text by precedence: the ssaiAd id is replaced by adId and adTitle when
     * present, stitchedPosition is appended, and an adPod replaces all of it. The per-type cases
     * below then override the result.
     */
    private void print(Event event) {
        Object ad = event.properties.get("ssaiAd");
        Object pod = event.properties.get("adPod");
        String line = ad != null ? "id=" + ((Ad<?>) ad).getId() : "";
        if (event.properties.containsKey("adId")) {
            line = "id=" + event.properties.get("adId") + " title=\"" + event.properties.get("adTitle") + "\"";
        }
        if (event.properties.containsKey("stitchedPosition")) {
            // stitchedPosition is in milliseconds, so 65000 prints as " at=65.0s".
            line += " at=" + secs(((Number) event.properties.get("stitchedPosition")).longValue());
        }
        if (pod != null) {
            line = "pod=" + range((AdPod) pod);
        }
        switch (event.getType()) {
            case "registerPlugin":
                line = "name=" + event.properties.get("pluginName");
                break;
            case "adDataReady":
                Timeline timeline = (Timeline) event.properties.get("vmapTimeline");
                // Kept for run(), which plays at most this length plus the margin.
                totalMs = timeline.getTotalLength();
                // Positions print in seconds with one decimal, followed by the start-end range of
                // each pod on the stitched timeline.
                line = "length=" + secs(totalMs) + " content=" + secs(timeline.getContentLength()) + " pods";
                for (AdPod each : timeline.getAdPods()) {
                    line += " " + range(each);
                }
                break;
            case "startAd":
            case "endAd":
                // The VAST Ad type is written out in full because the name Ad already refers to
                // the plug-in's own Ad class.
                com.brightcove.iabparser.vast.Ad vast = (com.brightcove.iabparser.vast.Ad) event.properties.get("vastAd");
                // The title is added only when the VAST ad has an InLine part.
                line = "id=" + vast.getId() + (vast.getInLine() == null ? "" : " title=\"" + vast.getInLine().getAdTitle() + "\"");
                break;
            case "sendImpression":
                line = String.valueOf(((Impression) event.properties.get("impression")).getTextAsUri());
                break;
            case "sendTrackingBeacon":
                line = String.valueOf(event.properties.get("vastTrackingType"));
                for (Object tracking : (Iterable<?>) event.properties.get("vastTrackingEvents")) {
                    line += " " + ((TrackingEvent<?>) tracking).getUri();
                }
                // Appends the id from the event's ssaiAd, which this case casts without a null
                // check.
                line += " (ad " + ((Ad<?>) ad).getId() + ")";
                break;
            case "error":
            case "adError":
                line = String.valueOf(event.properties.get("errorMessage"));
                done = true;
                break;
            case "completed":
                done = true;
                break;
        }
        // trim drops the trailing space when the detail text is empty.
        System.out.println((stamp() + event.getType() + " " + line).trim());
    }

    /** One line when an overlay or control-bar text changes; "-" is a text not in the view or hidden. */
    private void printTexts() {
        String now = "";
        for (int id : TEXTS) {
            TextView view = videoView.findViewById(id);
            boolean shown = view != null && view.getVisibility() == View.VISIBLE;
            // substring(5) drops the first five characters of the entry name, so "text_ad_skip"
            // prints as "ad_skip".
            now += " " + videoView.getResources().getResourceEntryName(id).substring(5) + "="
                    + (shown ? "\"" + view.getText() + "\"" : "-");
        }
        // Prints only when some text or its visibility changed since the last sample, so a steady
        // countdown is not repeated every 100 ms.
        if (!now.equals(texts)) {
            texts = now;
            System.out.println(stamp() + "ui" + now);
        }
    }

    /** The stand-in player's playhead. */
    private String stamp() {
        // Negative positions are shown as 0, and %7s right-aligns the text, so 12500 ms becomes "[
        // 12.5s] ".
        return String.format(Locale.ROOT, "[%7s] ", secs(Math.max(0, videoView.getCurrentPositionLong())));
    }

    private static String range(AdPod pod) {
        // Both ends are absolute positions on the stitched timeline, so they include the ads
        // before the pod.
        return secs(pod.getAbsoluteStartPosition()) + "-" + secs(pod.getAbsoluteEndPosition());
    }

    private static String secs(long ms) {
        // Locale.ROOT keeps the point as the decimal separator; 1500 prints as "1.5s".
        return String.format(Locale.ROOT, "%.1fs", ms / 1000.0);
    }
}
