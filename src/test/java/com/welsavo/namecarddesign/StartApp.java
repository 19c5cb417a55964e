/*
 * Uses GalleryTest's thumbnail wait, so the captured picture shows loaded images rather than empty
 * cells. The window's decor view, action bar included, is then drawn into an ARGB bitmap of its
 * own laid-out size and saved as PNG.
 */
package com.welsavo.namecarddesign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// Starts the gallery as Android would and writes a picture of its window to target/Gallery179188.png.
// Run with: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Gallery179188 activity = Robolectric.buildActivity(Gallery179188.class).setup().get();
        GalleryTest.waitForThumbnails(activity);
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/Gallery179188.png");

        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Printing the absolute path shows where the picture landed, whatever the working
        // directory.
        System.out.println(file.getAbsolutePath());
    }
}
