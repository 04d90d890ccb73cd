package com.brightcove.ssai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.view.BaseVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host side of the tests: an Activity with the stand-in player view, a local HTTP server on
 * 127.0.0.1 that serves the test VMAPs and HLS playlists and records every request, and a log of
 * the events on the view's bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SsaiTestBase {

    /** Every event the tests look at; the stand-in bus has no wildcard. */
    protected static final String[] EVENTS = {
            "registerPlugin", "adDataReady", "error", "adError", "setMarkers", "didSelectSource",
            "didSetSource", "didSetVideo", "videoDurationChanged", "play", "didPlay", "pause", "didPause",
            "seekTo", "didSeekTo", "progress", "adProgress", "completed", "adBreakStarted", "startAdBreak",
            "startAd", "adStarted", "startLinear", "endLinear", "adCompleted", "endAd", "endAdBreak",
            "adBreakCompleted", "sendTrackingBeacon", "sendImpression", "adPaused", "adResumed", "skipAd",
            "clickLinearCreative", "willResumeContent", "setMediaControllerConfig",
            "restoreDefaultMediaController", "controlBarCreated", "showMediaControls", "Ad Clicked",
            "startCompanion", "endCompanion", "renderedCompanion", "adViewableImpression",
            "enterFullScreen", "exitFullScreen"
    };

    protected HttpServer server;
    protected String base;
    /** Path and query of every request the server received, in order. */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Extra bodies by path, for what the test data files don't cover. */
    protected final Map<String, String> bodies = new ConcurrentHashMap<>();
    protected Activity activity;
    protected FrameLayout companionContainer;
    protected BaseVideoView videoView;
    /**
     * A plain ArrayList, unlike requests; the listeners added in startHost append to it, and
     * first, all and eventTypes read it in order of arrival.
     */
    protected final List<Event> events = new ArrayList<>();

    @Before
    public void startHost() throws IOException {
        // Port 0 lets the OS pick a free port, so repeated runs don't clash; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One context on / handles every path; the handler runs on the server's thread, which is
        // why requests and bodies are thread-safe collections.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // The raw query is kept undecoded, so tests compare against the exact string sent,
            // e.g. /vmap/vod.xml?seg=a&givn=n1.
            requests.add(query == null ? path : path + "?" + query);
            // A body put in bodies wins over defaultBody, so a test can replace a data file or a
            // playlist by registering its path before the request is made.
            String body = bodies.containsKey(path) ? bodies.get(path) : defaultBody(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A null body gives 404, e.g. a vmap name with no resource; an empty one gives 200
            // with length -1, which HttpServer takes as no body at all.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Closing the response stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        // setup() takes the Activity through create, start and resume, so the views below can be
        // attached and shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        videoView = new BaseVideoView(activity);
        companionContainer = new FrameLayout(activity);
        root.addView(videoView);
        root.addView(companionContainer);
        activity.setContentView(root);
        // Subscribes per type because the bus has no wildcard; a type not in EVENTS never reaches
        // events, so first() returns null for it.
        for (String type : EVENTS) {
            videoView.getEventEmitter().on(type, events::add);
        }
    }

    @After
    public void stopHost() {
        // Delay 0 stops at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /**
     * /vmap/NAME serves the test resource vmap/NAME with {BASE} filled in; a playlist path with
     * "live" in it serves a live playlist of 30 s, any other .m3u8 path a VOD playlist of 100 s
     * (master.m3u8 a master playlist pointing at media.m3u8); the rest answers 200 with no body.
     */
    private String defaultBody(String path) {
        // Strips only the leading slash, so /vmap/vod.xml reads the classpath resource
        // vmap/vod.xml; a missing resource returns null and the handler answers 404.
        if (path.startsWith("/vmap/")) {
            return resource(path.substring(1));
        }
        // Checked before the generic .m3u8 case, which would otherwise serve the master as a media
        // playlist.
        if (path.endsWith("master.m3u8")) {
            return "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nmedia.m3u8\n";
        }
        if (path.endsWith(".m3u8")) {
            boolean live = path.contains("live");
            // Live gives 3 segments and no end tag, so 30 s of live stream; otherwise 10 segments
            // plus EXT-X-ENDLIST, so 100 s of VOD.
            return playlist(live ? 3 : 10, !live);
        }
        return "";
    }

    /**
     * Builds a media playlist of N ten-second segments named segment0.ts upward; ended appends
     * EXT-X-ENDLIST, whose absence leaves the playlist live. E.g. (2, true) gives two EXTINF:10.0
     * entries, then the end tag.
     */
    protected static String playlist(int segmentsOfTenSeconds, boolean ended) {
        StringBuilder builder = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < segmentsOfTenSeconds; i++) {
            builder.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
        }
        return builder.append(ended ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    /** A test resource as text, with {BASE} replaced by the server's base URL. */
    protected String resource(String name) {
        // Loads through the class loader, so names are relative to the classpath root and take no
        // leading slash.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{BASE}", base);
        } catch (IOException e) {
            // Rethrown unchecked, so the server handler and the tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running everything due on the way (playback, ticker). */
    protected void advance(long ms) {
        // Moves the looper's simulated clock instead of sleeping, so a 96 s advance takes little
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds, for work done on background threads. */
    protected void idleUntil(BooleanSupplier condition) {
        // Five seconds of wall time, not looper time, because the awaited work runs on real
        // threads such as the HTTP server's.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws and ends the loop; the message lists what did arrive, to show where
                // a hang stopped.
                fail("Timed out; events " + eventTypes() + ", requests " + requests);
            }
            idle();
            try {
                // A short real sleep gives background threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition or the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One more idle after the condition holds, so main-looper tasks posted together with it
        // have run before the caller asserts.
        idle();
    }

    protected void awaitEvent(String type) {
        // Matches any event of the type since the test began, so an earlier event satisfies it at
        // once.
        idleUntil(() -> first(type) != null);
    }

    protected void awaitRequest(String pathAndQuery) {
        // Exact match on path plus raw query; a differently ordered query never matches.
        idleUntil(() -> requests.contains(pathAndQuery));
    }

    /**
     * Returns the earliest event of the type, or null if none was recorded.
     */
    protected Event first(String type) {
        for (Event event : events) {
            if (event.getType().equals(type)) {
                return event;
            }
        }
        return null;
    }

    protected List<Event> all(String type) {
        List<Event> result = new ArrayList<>();
        for (Event event : events) {
            if (event.getType().equals(type)) {
                result.add(event);
            }
        }
        return result;
    }

    protected List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        for (Event event : events) {
            types.add(event.getType());
        }
        return types;
    }

    /** The requests whose path starts with the prefix, in order. */
    protected List<String> requestsStartingWith(String prefix) {
        List<String> result = new ArrayList<>();
        // Iterating a synchronizedList needs its lock held by hand, or the server thread could add
        // mid-loop and throw ConcurrentModificationException.
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(prefix)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    /**
     * Processes the VOD VMAP by URL, starts playback and waits until the player plays.
     */
    protected SSAIComponent startVod() {
        // The VMAP comes from the local server, so this blocks until didPlay or until idleUntil
        // times out and fails the test.
        SSAIComponent component = new SSAIComponent(activity, videoView);
        component.addCompanionContainer(companionContainer);
        component.processVideo(base + "/vmap/vod.xml");
        component.start();
        awaitEvent("didPlay");
        return component;
    }
}
