/*
 * Fetches an image on a background thread and hands it to the given ImageView on the UI thread,
 * through an AsyncTask whose blocking step is PhotoAdapter.LoadImageFromURL.
 */
package com.talravel;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads images off the UI thread into their views.
 */
public class ImageDownloader {

    /** Sets the image at url into view once loaded, a thumbnail (size 1) or a large image (2) alike. */
    public void download(String url, final ImageView view, int size) {
        new AsyncTask<String, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(String... url) {
                return PhotoAdapter.LoadImageFromURL(url[0]);
            }

            @Override
            protected void onPostExecute(Drawable d) {
                // A failed load arrives here as null, which leaves the view with no drawable.
                view.setImageDrawable(d);
            }
        }.execute(url);
    }
}
