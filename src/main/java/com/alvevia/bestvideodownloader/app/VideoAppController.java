/*
 * Android creates this Application once per process, and onCreate stores it in a static field so
 * that code without a Context can reach it through getInstance, which returns null until onCreate
 * has run. The request queue and the image loader are built lazily on first use. The loader is
 * built on the queue, so image fetches and the requests added through addToRequestQueue go through
 * the same Volley queue.
 */
package com.alvevia.bestvideodownloader.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue and the image loader that the screens share.
 */
public class VideoAppController extends Application {

    private static VideoAppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized VideoAppController getInstance() {
        return mInstance;
    }

    /**
     * This getter is not synchronized. It uses the application context so that the queue does not
     * keep an Activity alive.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Thumbnails are kept in memory, up to 50 of them.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so LruCache counts entries rather than bytes, and the
                // least recently used URL is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets a caller cancel every request that shares it through the queue's cancelAll.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
