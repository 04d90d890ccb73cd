/*
 * Declares the contract for an open measurement tracker, together with its builder, configuration,
 * listener and error types. A caller builds a Factory from a partner name, partner version and
 * video view, optionally sets a Config and a Listener, and calls create to get an
 * SSAIOpenMeasurementTracker. Config accumulates verification script resources and custom
 * reference data. initialize activates the OMID SDK on the main thread.
 */
package com.brightcove.ssai.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.brightcove.player.view.BaseVideoView;
import com.iab.omid.library.brightcove.Omid;
import com.iab.omid.library.brightcove.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The {@code OpenMeasurementTracker} defines the interface of an OMID tracker.
 * It handles low-level communication with the OMID library and reports some states
 * about tracking.
 */
public interface OpenMeasurementTracker {

    /**
     * Interface fields are implicitly public, static and final, so DEBUG is a constant true.
     */
    String TAG = "OpenMeasurementTracker";
    boolean DEBUG = true;

    /**
     * Inside this interface, Error means the nested unchecked class below, not java.lang.Error.
     */
    void start() throws Error;
    void stop() throws Error;

    /**
     * Declares a view that overlays the player as a friendly obstruction, with its purpose and a
     * reason.
     */
    void addFriendlyObstruction(View friendlyView,
                                FriendlyObstructionPurpose purpose,
                                String reason);

    void addListener(Listener listener);
    void removeListener(Listener listener);

    /**
     * Off the main thread, activation is posted to the main looper and runs later, so OMID may not
     * be active yet when this returns; on the main thread it runs at once. The application context
     * is passed in both cases.
     */
    @UiThread
    static void initialize(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Omid.activate(context.getApplicationContext());
                Omid.updateLastActivity();
            });
        } else {
            Omid.activate(context.getApplicationContext());
            Omid.updateLastActivity();
        }
    }

    /**
     * Unchecked, and its constructor is package-private, so only code in this package creates it.
     */
    final class Error extends RuntimeException {

        Error(String message) {
            super(message);
        }
    }

    class Factory {

        final String partnerName;
        final String partnerVersion;
        final BaseVideoView videoView;

        /**
         * Defaults to an empty Config, so create works without a call to with.
         */
        Config config = new Config();
        /**
         * Stays null unless listener is called.
         */
        Listener listener;

        public Factory(@NonNull String partnerName,
                       @NonNull String partnerVersion,
                       @NonNull BaseVideoView videoView) {

            // The NonNull annotations are not enforced at run time, so nulls are rejected
            // explicitly here.
            if (partnerName == null || partnerVersion == null || videoView == null) {
                throw new IllegalArgumentException("You must provide a partner name and version with a valid video view");
            }

            this.partnerName = partnerName;
            this.partnerVersion = partnerVersion;
            this.videoView = videoView;
        }

        /**
         * Replaces the whole config; nothing is merged with the previous one.
         */
        public Factory with(@NonNull Config config) {
            this.config = config;
            return this;
        }

        public Factory listener(@NonNull Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new tracker from the factory's current state.
         */
        public OpenMeasurementTracker create() {
            return new SSAIOpenMeasurementTracker(this);
        }
    }

    interface Listener {
        void onStartTracking();
        void onEvent(AdEventType event);
        void onStoppedTracking();
    }

    final class Config {

        /**
         * The list is final and only appended to, so scripts accumulate across calls.
         */
        final ArrayList<VerificationScriptResource> scripts = new ArrayList<>();
        String referenceData;

        public Config withCustomReferenceData(String data) {
            referenceData = data;
            return this;
        }

        /**
         * A malformed URL becomes the nested Error carrying only the message; the original
         * exception is not kept as its cause.
         */
        public Config withVerificationScript(String url) throws Error {
            try {
                scripts.add(
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(url)));
                return this;
            } catch (MalformedURLException e) {
                throw new Error(e.getMessage());
            }
        }

        /**
         * Same as above, but it also records the vendor and parameter text with the URL.
         */
        public Config withVerificationScript(String vendor, String url, String params) {
            try {
                scripts.add(
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, new URL(url), params));
                return this;
            } catch (MalformedURLException e) {
                throw new Error(e.getMessage());
            }
        }
    }
}
