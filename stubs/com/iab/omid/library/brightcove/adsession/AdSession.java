// Stand-in for the Open Measurement SDK (measurement SDK) that cannot be had here; records calls, sends nothing.
package com.iab.omid.library.brightcove.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSession {
    /** Every session created, oldest first; tests may clear() it. */
    public static final List<AdSession> CREATED = Collections.synchronizedList(new ArrayList<>());

    /** Calls received in order: "start", "loaded", "impressionOccurred", media events, "finish". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<Obstruction> obstructions = Collections.synchronizedList(new ArrayList<>());
    private View adView;

    /** One addFriendlyObstruction call. */
    public static final class Obstruction {
        public final View view;
        public final FriendlyObstructionPurpose purpose;
        public final String reason;

        Obstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
            this.view = view; this.purpose = purpose; this.reason = reason;
        }
    }

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration; this.context = context;
    }

    /**
     * Unlike the real SDK, which rejects creation before Omid is active, this never checks
     * Omid.isActive() and always succeeds.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        AdSession s = new AdSession(configuration, context);
        CREATED.add(s);
        return s;
    }

    public void registerAdView(View view) { adView = view; }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        obstructions.add(new Obstruction(view, purpose, reason));
    }

    /**
     * Records every call; the real SDK ignores repeated start and finish.
     */
    public void start() { calls.add("start"); }

    public void finish() { calls.add("finish"); }

    public AdSessionConfiguration getConfiguration() { return configuration; }
    public AdSessionContext getContext() { return context; }
    public View getAdView() { return adView; }
    public List<Obstruction> getObstructions() { return obstructions; }
}
