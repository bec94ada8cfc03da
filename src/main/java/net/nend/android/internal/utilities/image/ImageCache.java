/*
 * Keeps a process-wide LRU cache of bitmaps capped at one eighth of the maximum heap, with every
 * size counted in kilobytes. Recycled bitmaps are evicted when they are read.
 */
package net.nend.android.internal.utilities.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static final int cacheSize = maxMemoryKb / 8;

    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counted in KB to match the capacity's unit.
            return bitmap.getByteCount() / 1024;
        }
    };

    public static Bitmap get(String key) {

        Bitmap bitmap = bitmapCache.get(key);
        if(bitmap != null && bitmap.isRecycled()) {
            bitmapCache.remove(key);
            bitmap = null;
        }
        return bitmap;
    }

    public static void put(String key, Bitmap bitmap) {

        // An existing live bitmap is kept, so put never replaces a usable entry for the same key.
        Bitmap cacheBitmap = get(key);
        if(cacheBitmap == null || cacheBitmap.isRecycled()) {
            bitmapCache.put(key, bitmap);
        }
    }
}
