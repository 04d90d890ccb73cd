package com.brightcove.ssai.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.Companion;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for managing the display of a companion ad.
 */
@Emits(events = {"renderedCompanion"})
@ListensFor(events = {"startCompanion", "endCompanion"})
public class CompanionAdHandler extends AbstractComponent {

    private static final String TAG = CompanionAdHandler.class.getSimpleName();

    // Each key is a container and each value is the companion it currently shows, or null when the
    // container is free. Iteration follows HashMap order, not insertion order.
    private Map<ViewGroup, Companion> mContainerMap = new HashMap<ViewGroup, Companion>();
    private Context mContext;

    public CompanionAdHandler(@NonNull Context context, @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, CompanionAdHandler.class);
        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");

        mContext = context;

        addListener("startCompanion", new StartCompanionListener());

        addListener("endCompanion", new EndCompanionListener());

    }

    // Adding a container drops all earlier ones, so at most one container is registered at a time.
    public void addCompanionContainer(ViewGroup container) {
        // clear the current container when we add a new one.
        if (!mContainerMap.isEmpty())
            clearCompanionContainers();
        // A newly added container starts out free.
        mContainerMap.put(container, null);
    }

    public void clearCompanionContainers(){
        mContainerMap.clear();
    }

    private class StartCompanionListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // Display the companion ad in the first unused container.
            setupCompanion(event, eventEmitter);
        }
    }

    private class EndCompanionListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // End events without a Companion are ignored; getCompanion already logged the reason.
            Companion companion = getCompanion(event);
            if (companion == null)
                return;
            // Only the container holding this exact companion instance is freed. INVISIBLE keeps
            // its layout space while the bitmap is cleared.
            for(ViewGroup container:mContainerMap.keySet()){
                // only end the container currently holding this companion ad.
                if (mContainerMap.get(container) != companion)
                    continue;
                mContainerMap.put(container, null);
                container.setVisibility(View.INVISIBLE);
                ImageView iv = getImageView(container);
                if (iv != null)
                    iv.setImageBitmap(null);
                break;
            }
        }
    }

    /**
     * Setup the containers to display the companion ad.
     * @param event with the properties from the player
     * @param eventEmitter instance to emit a rendered companion event
     */
    private void setupCompanion(Event event, EventEmitter eventEmitter) {
        // find an available container
        boolean foundUnusedContainer = false;
        // Only the first free container is tried. If loading fails there, no other container is
        // attempted and that one stays free.
        for(ViewGroup container:mContainerMap.keySet()){
            if (mContainerMap.get(container)!=null)
                continue;
            foundUnusedContainer = true;
            Companion companion = getCompanion(event);
            ImageView iv = getImageView(container);

            // The first ImageView child is reused, and one filling the container is created on
            // first use.
            if (iv == null) {
                iv = new ImageView(mContext);
                // add an ImageView filling the container
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // if the ad has a static resource,load it in the container
            if (companion != null && loadCompanionResource(iv, companion, eventEmitter)) {
                // setup the click through handler
                setupClickThroughHandler(companion, iv);
                // A container is marked used only after the image load has started.
                container.setVisibility(View.VISIBLE);
                mContainerMap.put(container, companion);
                // renderedCompanion is emitted only when the event carries an ssaiAd.
                Ad ad = event.getProperty("ssaiAd", Ad.class);
                if (ad != null)
                    emitRenderedCompanion(ad);
            } else {
                Log.e(TAG, "Either no suitable companion ad exists or it could not be loaded. Ignoring.");
            }
            break;
        }
        if (!foundUnusedContainer)
            Log.w(TAG, "All containers are being used.  Ignoring.");
    }

    private ImageView getImageView(@NonNull ViewGroup container) {
        if (container.getChildCount() > 0) {
            for (int child = 0; child < container.getChildCount(); child++) {
                View view = container.getChildAt(child);
                if (view instanceof ImageView)
                    return (ImageView)view;
            }
        }
        return null;
    }

    /**
     * Get the Companion ad from the vast companion property in the event.
     * @param event sent from the player
     * @return the companion ad
     */
    private Companion getCompanion(Event event) {
        Companion companion = null;
        // A missing or wrongly typed vastCompanion property is logged and treated as no companion.
        Object obj = event.properties.get("vastCompanion");
        if (obj instanceof Companion) {
            companion = (Companion)obj;
        } else if (obj != null) {
            Log.e(TAG, "Was expecting a Companion object and found the type: " + obj.getClass().getSimpleName());
        } else {
            Log.e(TAG, "Found a null companion ad!");
        }
        return companion;
    }

    /**
     * Loads companion ad resources into container
     * @param iv to display the static resource
     * @param companion that has the static resource
     * @param eventEmitter instance passed to the image loading task
     * @return if the static resource loading was started
     */
    private boolean loadCompanionResource(ImageView iv, Companion companion, EventEmitter eventEmitter) {
        boolean loaded = false;
        // The load runs on the shared AsyncTask pool. A true result means the load was started,
        // not that the image finished loading.
        LoadImageTask task = new LoadImageTask(iv, eventEmitter);
        URI staticResource = getStaticResource(companion);
        if (staticResource != null) {
            // only supporting images currently
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, staticResource);
            loaded = true;
        }
        return loaded;
    }

    @Nullable
    private URI getStaticResource(Companion companion) {
        // Only a StaticResource counts; a companion without one is treated as not loadable.
        return companion.getStaticResource() != null ? companion.getStaticResource().getTextAsUri() : null;
    }

    private void setupClickThroughHandler(Companion companion, ImageView iv) {
        // Without a click-through URL, the listener of an earlier companion in the reused view is
        // removed.
        if (companion.getCompanionClickThrough() != null) {
            iv.setOnClickListener(new CompanionClickHandler(companion));
        } else {
            iv.setOnClickListener(null);
        }
    }

    private class CompanionClickHandler implements View.OnClickListener {

        private final String TAG = this.getClass().getSimpleName();
        private Companion companion;

        CompanionClickHandler(Companion companion) {
            this.companion = companion;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(companion.getCompanionClickThrough()));
                // NEW_TASK is required when mContext is not an Activity; starting an activity from
                // a non-Activity context needs it.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            } catch (Exception e) {
                String id = companion.getId() != null
                        ? companion.getId()
                        : "<none>";
                String uri = companion.getCompanionClickThrough() != null
                        ? companion.getCompanionClickThrough()
                        : "<none>";
                String errorMsg = String.format(
                        "Could not start the browser on URL: %s, for <CompanionClickThrough> with identifier '%s'.",
                        uri, id);
                Log.e(TAG, errorMsg, e);
            }
        }
    }

    // Listeners receive the ad under the same "ssaiAd" key that the start event used.
    private void emitRenderedCompanion(Ad ad) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("ssaiAd", ad);
        eventEmitter.emit("renderedCompanion", properties);
    }
}
