/*
 * Application singleton that holds the shared network objects. onCreate stores the instance and
 * starts ActiveAndroid, so getInstance returns null until the platform has run onCreate. The
 * Volley request queue and the image loader are made on first use and then reused. The image
 * loader is built on that same queue and has a bitmap cache of its own.
 */
package com.syvinor.studio;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The launcher's Application: opens the database and holds the one Volley queue and image loader.
 */
public class ComputerAppication extends Application {
    private static ComputerAppication mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else can run; code such as WeatherUpdater.update reaches the queue
        // through this instance.
        mInstance = this;
        ActiveAndroid.initialize(this);
    }

    public static synchronized ComputerAppication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use from the application context, so it does not hold on to
        // any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Keeps the decoded pictures of the last screens, up to an eighth of the heap.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Must use the same unit as the limit above. Returning a count here would make
                    // the limit a number of pictures instead.
                    return bitmap.getByteCount();
                }
            };
            // Image downloads go through the same lazily built queue as other requests, so
            // getImageLoader also creates the queue when it does not exist yet.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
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
}
