package com.ralrelio.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the UI thread and hands the Bitmap, or null when it failed, to its
 * callback.
 */
final class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final HttpTaskCallback callback;

    ImageDownloadTask(String url, HttpTaskCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The stream is closed when decoding ends, whether or not decoding succeeded.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.logWarningWithThrowable("Image download failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread, so the callback may touch views.
        callback.onTaskComplete(bitmap);
    }
}
