/*
 * Loads images by URL in the background and keeps the decoded drawables in memory. loadDrawable
 * answers from the soft-reference cache at once when it can. Otherwise a new thread downloads and
 * decodes the image, stores it under its URL and posts the callback to the main thread.
 */
package com.dalmevo.bjbus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片的异步下载，下载过的图片按地址留在内存里
 */
public class ImageDownloader {

    /** 图片下载完后在主线程回调 */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable);
    }

    /**
     * Soft references let the runtime reclaim images under memory pressure; a cleared entry is
     * fetched again.
     */
    private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadDrawable(final String imageUrl, final ImageCallback callback) {
        SoftReference<Drawable> ref = imageCache.get(imageUrl);
        if (ref != null && ref.get() != null) {
            // A cache hit calls back on the caller's thread before loadDrawable returns.
            callback.imageLoaded(ref.get());
            return;
        }
        // Every miss starts its own thread, so two requests for one URL download it twice.
        new Thread() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                // Failed loads are not cached, so the next call tries again; the callback still
                // runs, with null.
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(drawable);
                    }
                });
            }
        }.start();
    }

    private static Drawable loadImageFromUrl(String imageUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(15 * 1000);
            InputStream is = conn.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap == null ? null : new BitmapDrawable(bitmap);
            } finally {
                // The stream is closed and the connection dropped even when decoding throws.
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
