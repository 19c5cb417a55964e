package com.welsavo.namecarddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    // Runs the main looper until every thumbnail's load task has set its bitmap.
    static void waitForThumbnails(Gallery179188 activity) throws InterruptedException
    {
        RecyclerView recycler = (RecyclerView)activity.findViewById(R.id.recycler);

        for (int tries = 0; tries < 500; tries++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = recycler.getChildCount() > 0;

            for (int i = 0; i < recycler.getChildCount(); i++)
                loaded &= ((ImageView)recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;

            if (loaded)
                return;

            Thread.sleep(10);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void opensGridOfThumbnails() throws Exception
    {
        Gallery179188 activity = Robolectric.buildActivity(Gallery179188.class).setup().get();
        waitForThumbnails(activity);
        RecyclerView recycler = (RecyclerView)activity.findViewById(R.id.recycler);

        // 1080 px wide: a third of the shorter side is 360, so three columns of 360.
        assertEquals(3, ((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
        assertEquals(4, recycler.getChildCount());

        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            ImageView thumbnail = (ImageView)recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(360, thumbnail.getLayoutParams().width);
            BitmapDrawable drawable = (BitmapDrawable)thumbnail.getDrawable();
            assertEquals(160, drawable.getBitmap().getWidth());
        }
    }
}
