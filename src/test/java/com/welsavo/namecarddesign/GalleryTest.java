/*
 * Drives the gallery screens end to end. Each test starts the gallery and waits until every
 * laid-out thumbnail has a bitmap, then checks the grid, the detail screen, the context menu,
 * wallpaper saving and sharing. Helpers build the long-press menu for one cell, read the expected
 * bytes straight from the asset folder and locate copies saved under the public Pictures
 * directory. Saved and shared files are then compared byte for byte with their source assets.
 */
package com.welsavo.namecarddesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/**
 * Native graphics mode makes bitmaps decode and draw for real, so pixel colours and bitmap widths
 * can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /**
     * Asset folder holding this gallery's photos and thumbnails; it must match the path the detail
     * screen builds.
     */
    static final String FOLDER = "Gallery179188/gallery_871720_656757_179188/";

    // Runs the main looper until every thumbnail's load task has set its bitmap.
    static void waitForThumbnails(Gallery179188 activity) throws InterruptedException
    {
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        // Gives up quietly after 500 tries of about 10 ms each, roughly five seconds, and callers
        // then see whatever had loaded.
        for (int tries = 0; tries < 500; tries++)
        {
            // Idling runs pending main-thread work, including each finished load task's
            // onPostExecute, which sets the drawable.
            shadowOf(Looper.getMainLooper()).idle();
            // An empty grid counts as not loaded, so the loop keeps waiting until layout has added
            // cells.
            boolean loaded = recycler.getChildCount() > 0;

            for (int i = 0; i < recycler.getChildCount(); i++)
                loaded &= ((ImageView)recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;

            if (loaded)
                return;

            // The pause gives background decoding time to finish between idles.
            Thread.sleep(10);
        }
    }

    private static Gallery179188 startGallery() throws InterruptedException
    {
        // setup drives the activity through creation, start, resume and first layout, so the grid
        // has laid-out cells.
        Gallery179188 activity = Robolectric.buildActivity(Gallery179188.class).setup().get();
        waitForThumbnails(activity);
        return activity;
    }

    // The context menu that a long press on the thumbnail at this position opens.
    private static Menu contextMenu(Gallery179188 activity, int position)
    {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Asks the cell view itself to fill the menu, which reaches the gallery's context-menu
        // handling for that cell without a real long press; position is a child index, so only
        // laid-out cells work.
        recycler.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    private static byte[] asset(Gallery179188 activity, String name) throws Exception
    {
        // The expected bytes come from the asset itself, so any saved or shared copy must match it
        // exactly.
        return activity.getAssets().open(FOLDER + name).readAllBytes();
    }

    private static File picture(String name)
    {
        // The gallery saves its wallpaper copies in this subfolder of the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Name CARD Design/" + name);
    }

    /**
     * 360 by 640 dp at xxhdpi, triple density, is 1080 by 1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void opensGridOfThumbnails() throws Exception
    {
        RecyclerView recycler = startGallery().findViewById(R.id.recycler);

        // 1080 px wide: a third of the shorter side is 360, so three columns of 360.
        assertEquals(3, ((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
        // Four cells are laid out, which the later tests index as 0 to 3.
        assertEquals(4, recycler.getChildCount());

        for (int i = 0; i < recycler.getChildCount(); i++)
        {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Each cell is as wide as its column, 360 px.
            assertEquals(360, thumbnail.getLayoutParams().width);
            // The bitmap keeps its own width of 160 px while the view is 360 wide, so the image is
            // drawn scaled up.
            assertEquals(160, ((BitmapDrawable)thumbnail.getDrawable()).getBitmap().getWidth());
        }
    }

    /**
     * 640 by 360 dp at triple density is 1920 by 1080 px, so the target width is again a third of
     * 1080, which is 360 px.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void widthNotDividedByThumbnailRoundsColumnsUp() throws Exception
    {
        RecyclerView recycler = startGallery().findViewById(R.id.recycler);

        // 1920/360 is 5.33: six columns, each 320 wide.
        assertEquals(6, ((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
        // 1920 split six ways is 320, so cells shrink below 360 rather than leave a gap at the
        // edge.
        assertEquals(320, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void cachedThumbnailsShowAtOnceAndStaleLoadsAreDropped() throws Exception
    {
        // This first gallery loads every thumbnail into the shared cache.
        Gallery179188 activity = startGallery();
        // A second gallery that is not waited for must already show its thumbnails, taken straight
        // from the cache.
        RecyclerView recycler = Robolectric.buildActivity(Gallery179188.class).setup().get().findViewById(R.id.recycler);
        ImageView cached = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertNotNull(cached.getDrawable());
        // A cache hit sets the drawable without the tag that a pending load would be checked
        // against.
        assertNull(cached.getTag());

        // A view recycled for another photo keeps that one when the earlier load ends.
        ImageView recycled = new ImageView(activity);
        recycled.setTag(FOLDER + "thumb2.jpg");
        // execute().get() blocks until the background step has decoded and cached photo1.jpg, and
        // idling then runs onPostExecute, which finds the tag naming another asset and leaves the
        // view alone.
        new ImageLoadTask(recycled, FOLDER + "photo1.jpg").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tapOpensPhotoWithUpToGallery() throws Exception
    {
        Gallery179188 gallery = startGallery();
        ((RecyclerView)gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // The tap must start the detail screen, pass the position and clear any screens stacked
        // above an existing copy of it.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery179188_Content.class.getName(), intent.getComponent().getClassName());
        // Cell 1 is the second photo, and -1 as the default shows up a missing extra.
        assertEquals(1, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Starting the detail screen with the same intent loads entry 1 of the photo file list.
        Gallery179188_Content content = Robolectric.buildActivity(Gallery179188_Content.class, intent).setup().get();
        Bitmap photo = ((BitmapDrawable)((ImageView)content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        int pixel = photo.getPixel(10, 10);
        // The second photo is green.
        assertTrue(Color.green(pixel) > 100 && Color.red(pixel) < 100 && Color.blue(pixel) < 100);

        // NavigationChecker, working from each screen's parent list, must leave the gallery
        // without an Up arrow and give the detail screen one.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up is handled by finishing, so the detail screen closes rather than starting the gallery
        // again.
        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(content.isFinishing());
    }

    @Test
    public void contextMenuOffersWallpaperAndShareForThatPhoto() throws Exception
    {
        Menu menu = contextMenu(startGallery(), 2);
        // Wallpaper is item 0 and share is item 1, and the other menu tests rely on that order.
        assertEquals(2, menu.size());
        // The two items differ by group, 1 and 3, while both carry the cell's position, 2 here, as
        // their item id.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperWithPermissionCopiesPhotoAndOffersSetAs() throws Exception
    {
        Gallery179188 activity = startGallery();
        // With storage permission already granted, the save runs at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onContextItemSelected(contextMenu(activity, 1).getItem(0));
        // Choosing wallpaper twice for the same photo saves two copies: the second gets a numbered
        // name, wallpaper1.jpg, rather than overwriting the first.
        activity.onContextItemSelected(contextMenu(activity, 1).getItem(0));

        assertArrayEquals(asset(activity, "photo2.jpg"), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
        assertArrayEquals(asset(activity, "photo2.jpg"), Files.readAllBytes(picture("wallpaper1.jpg").toPath()));
        // After saving, the gallery opens a chooser around an ACTION_ATTACH_DATA intent for the
        // copy's media-store uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        // Reading that uri back must give exactly the photo's bytes.
        assertArrayEquals(asset(activity, "photo2.jpg"), activity.getContentResolver().openInputStream(attach.getData()).readAllBytes());
    }

    @Test
    public void wallpaperWithoutPermissionAsksFirst() throws Exception
    {
        Gallery179188 activity = startGallery();
        // Without the permission nothing is saved yet, and the gallery requests it with request
        // code 2.
        activity.onContextItemSelected(contextMenu(activity, 0).getItem(0));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(picture("wallpaper.jpg").exists());

        // A grant arriving with code 2 completes the pending save of the cell 0 photo, photo1.jpg.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(activity, "photo1.jpg"), Files.readAllBytes(picture("wallpaper.jpg").toPath()));

        // With a rationale due, the dialog explains first and its positive button asks.
        Gallery179188 second = startGallery();
        // Makes the system report that a reason should be shown before asking.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        second.onContextItemSelected(contextMenu(second, 0).getItem(0));
        assertEquals(null, shadowOf(second).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.file_save_permission_request), ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
        // Clicking the positive button, then idling so its handler runs, issues the same request
        // with code 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperSetDirectlyWhenNoAppHandlesSetAs() throws Exception
    {
        Gallery179188 activity = startGallery();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting an intent that no installed app resolves now fails, so the gallery has to set
        // the wallpaper itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onContextItemSelected(contextMenu(activity, 3).getItem(0));

        // The shadow WallpaperManager keeps the bitmap set as the system wallpaper, here the cell
        // 3 photo, which is 480 px wide.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(480, wallpaper.getWidth());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // A second change broadcast must not show another toast, so the gallery reacts only to the
        // first.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsPhotoThroughAssetProvider() throws Exception
    {
        Gallery179188 activity = startGallery();
        // Item 1 of cell 1 shares the second photo.
        activity.onContextItemSelected(contextMenu(activity, 1).getItem(1));
        // The send intent comes wrapped in a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());

        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider's getType guesses image/jpeg from the .jpg name.
        assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
        assertArrayEquals(asset(activity, "photo2.jpg"), activity.getContentResolver().openInputStream(uri).readAllBytes());

        try
        {
            // Appending a segment names an asset that doesn't exist, which the provider must
            // report as FileNotFoundException.
            activity.getContentResolver().openInputStream(Uri.withAppendedPath(uri, "missing.jpg"));
            fail();
        }

        catch (FileNotFoundException expected)
        {
        }
    }
}
