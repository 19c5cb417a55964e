/*
 * Loads one asset image for an image view away from the main thread. The background step decodes
 * the asset, stores the drawable in the shared ImageCache and returns it. The main-thread step
 * then sets it only if the view is still tagged with this asset. ImageCache.loadBitmap starts the
 * task on a cache miss.
 */
package com.welsavo.namecarddesign;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView view;
    private final String asset;
    private final Resources resources;

    public ImageLoadTask(ImageView view, String asset)
    {
        this.view = view;
        this.asset = asset;
        resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params)
    {
        try
        {
            InputStream in = resources.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            // Data that doesn't decode gives null, which is neither cached nor shown.
            if (bitmap == null)
                return null;

            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Caching happens here, before onPostExecute, so a load whose view has moved on to
            // another asset still fills the cache.
            ImageCache.getInstance(view.getContext()).addBitmap(asset, drawable);
            return drawable;
        }

        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // A recycled view is tagged with another asset by then, and keeps that one.
    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        if (drawable != null && asset.equals(view.getTag()))
            view.setImageDrawable(drawable);
    }
}
