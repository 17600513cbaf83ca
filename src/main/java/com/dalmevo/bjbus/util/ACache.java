/*
 * Hands out one cache object per cache directory, kept in a static map keyed by the directory's
 * absolute path. Repeated get calls that resolve to the same directory return the same instance.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个缓存目录一个实例，缓存放在应用缓存目录下的ACache里
 */
public class ACache {

    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // The lookup and the insert run under one lock, so two threads can't create two instances
        // for one directory.
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                dir.mkdirs();
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /** 清除所有缓存 */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only entries directly in the directory are deleted; File.delete leaves non-empty
                // subdirectories, and failed deletes are ignored.
                f.delete();
            }
        }
    }
}
