// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.display.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brightcove.player.event.EventEmitter;

import java.io.InputStream;
import java.net.URI;

/** Loads the image at a URI in the background and puts it into the ImageView. */
public class LoadImageTask extends AsyncTask<URI, Void, Bitmap> {
    private final ImageView imageView;
    private final EventEmitter eventEmitter;

    public LoadImageTask(ImageView imageView, EventEmitter eventEmitter) {
        this.imageView = imageView;
        this.eventEmitter = eventEmitter;
    }

    @Override
    protected Bitmap doInBackground(URI... uris) {
        try (InputStream in = uris[0].toURL().openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("LoadImageTask", "Could not load " + uris[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
