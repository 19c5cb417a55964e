package com.welsavo.namecarddesign;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class ImageCache
{
    private static ImageCache instance = null;
    // Decoded bitmaps keyed by asset path, sized in kilobytes to an eighth of the heap.
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
        @Override
        protected int sizeOf(String asset, BitmapDrawable drawable)
        {
            // Must be in kilobytes to match the limit: a 160x160 ARGB_8888 bitmap counts as 100.
            return drawable.getBitmap().getByteCount() / 1024;
        }
    };

    public static synchronized ImageCache getInstance(Context context)
    {
        // The synchronized check means concurrent first calls share one instance and one cache.
        if (instance == null)
            instance = new ImageCache();

        return instance;
    }

    // Returns the cached drawable, or starts the task that loads it and returns null.
    public BitmapDrawable loadBitmap(String asset, ImageLoadTask task)
    {
        BitmapDrawable drawable = cache.get(asset);

        if (drawable == null)
            task.execute();

        return drawable;
    }

    void addBitmap(String asset, BitmapDrawable drawable)
    {
        cache.put(asset, drawable);
    }
}
