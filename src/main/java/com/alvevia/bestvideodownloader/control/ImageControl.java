package com.alvevia.bestvideodownloader.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images over HTTP. Blocking, so it must not run on the main thread.
 */
public class ImageControl {
    private static final String TAG = "ImageControl";

    /**
     * Returns the decoded image, or null when the URL can't be read or holds no image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e);
            return null;
        }
    }
}
