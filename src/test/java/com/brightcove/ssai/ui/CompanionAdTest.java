/*
 * Robolectric tests of companion ads, built on the shared SsaiTestBase fixtures. The first test
 * serves a generated PNG from the test server and rewrites the VOD VMAP so the post-roll carries a
 * copy of ad3's companion. It then checks, at fixed advance points, that ad3's companion is shown,
 * loads and clicks through, and is hidden and emptied after the ad. It also checks that ad4's copy
 * opens nothing. The second test adds another container to a running component and shows that only
 * the newest one is filled. It then shows that clearing the containers before a second
 * processVideo leaves no companion rendered. Results are read from the events the base class
 * gathers, so the order and size of the advance calls set what each assertion sees.
 */
package com.brightcove.ssai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brightcove.ssai.SSAIComponent;
import com.brightcove.ssai.SsaiTestBase;
import com.brightcove.ssai.ad.Ad;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class CompanionAdTest extends SsaiTestBase {

    /**
     * Gives null when the view has no drawable, so the tests can poll for the image arriving and
     * later check that it was freed. Any drawable that is not a BitmapDrawable would throw
     * ClassCastException here.
     */
    private static Bitmap bitmap(ImageView image) {
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void job17_companionShownDuringItsAdAndFreedAfter() {
        // A 4×4 ARGB PNG is encoded once in memory. Every request under /img/ gets these same
        // bytes, whatever file name is asked for.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/img/", exchange -> {
            // Passing the exact byte count makes the server send a fixed Content-Length rather
            // than a chunked body. Closing the body stream in try-with-resources ends the
            // exchange.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        // The post-roll ad4 gets ad3's companion without a click-through.
        String vod = resource("vmap/vod.xml");
        // (?s) lets .* cross lines. The greedy lead-in and lazy middle keep the last
        // ad3-companions Creative, up to its own closing tag. The second pattern has no (?s), so
        // it strips a CompanionClickThrough only when that element is written on one line.
        String companion = vod.replaceFirst("(?s).*(<Creative id=\"ad3-companions\">.*?</Creative>).*", "$1")
                .replaceFirst("<CompanionClickThrough>.*</CompanionClickThrough>", "");
        // $1 puts back the text from ad4-linear to the first closing Creative tag after it, so the
        // copied companion lands right after ad4's linear creative.
        bodies.put("/vmap/vod.xml", vod.replaceFirst("(?s)(ad4-linear.*?</Creative>)", "$1" + companion));
        startVod();
        // The later steps add 10 s and then 30 s, so the checks run at 50.5 s, 60.5 s and 90.5 s
        // of advance. The test expects ad3 to be running at the first point and over by the
        // second.
        advance(50500);
        assertEquals(1, all("renderedCompanion").size());
        assertEquals("ad3", ((Ad<?>) first("renderedCompanion").properties.get("ssaiAd")).getId());
        assertEquals(View.VISIBLE, companionContainer.getVisibility());
        ImageView image = (ImageView) companionContainer.getChildAt(0);
        // The image arrives over HTTP after the companion is rendered, so the test idles until the
        // view holds a bitmap instead of asserting at once.
        idleUntil(() -> bitmap(image) != null);

        image.performClick();
        // Robolectric records the started intent instead of launching it. getNextStartedActivity
        // takes it off that record, which is why a later call can give null.
        assertEquals(base + "/click/ad3/companion",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        advance(10000);
        // After ad3 the container is made INVISIBLE, not GONE, and the image's drawable is
        // dropped, so bitmap() gives null.
        assertEquals(View.INVISIBLE, companionContainer.getVisibility());
        assertNull(bitmap(image));

        // In the same view, ad4's companion opens nothing.
        advance(30000);
        // A count of 2 shows a fresh render for ad4 into the same ImageView, not the old companion
        // left in place.
        assertEquals(2, all("renderedCompanion").size());
        image.performClick();
        // With its click-through stripped, ad4's companion queues no intent, so the click leaves
        // nothing to take.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAddedContainerReplacesTheOthersAndClearDropsAll() {
        FrameLayout second = new FrameLayout(activity);
        SSAIComponent component = startVod();
        // Added after startVod, so the later checks expect only this newest container to be
        // filled, while the base class's companionContainer stays empty.
        component.addCompanionContainer(second);
        advance(50500);
        assertEquals(0, companionContainer.getChildCount());
        assertEquals(View.VISIBLE, second.getVisibility());
        // Moves past ad3 so second is hidden again before the containers are cleared. The final
        // INVISIBLE check then shows that the second run never made it visible.
        advance(10000);

        component.clearCompanionContainers();
        // Drops the first run's events so first("renderedCompanion") below can only see the second
        // run.
        events.clear();
        // The same VMAP is processed again on the same component, now with no containers
        // registered.
        component.processVideo(base + "/vmap/vod.xml");
        awaitEvent("didPlay");
        advance(50500);
        assertNull(first("renderedCompanion"));
        assertEquals(View.INVISIBLE, second.getVisibility());
    }
}
