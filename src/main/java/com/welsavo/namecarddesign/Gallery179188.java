/*
 * Shows the bundled photo assets as a grid of square thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and attaches the adapter, whose holders send taps back through
 * PhotoIndexListener and build context menus whose item id is the adapter position and whose group
 * id picks the action. onContextItemSelected handles those choices: sharing builds a chooser
 * intent, while wallpaper first needs storage permission and keeps the position in
 * selectedPosition until setPhotoAs runs. setPhotoAs copies the asset into the public Pictures
 * folder, resolves a MediaStore Uri and offers a "set as" chooser, falling back to
 * WallpaperManager. The wallpaperPending flag is shared with the wallpaper-changed receiver so a
 * success toast appears only after a change this screen started.
 */
package com.welsavo.namecarddesign;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class Gallery179188 extends AndromoActivity implements PhotoIndexListener
{
    /**
     * Computed once when the class loads; it is static so the static nested holder can read it. It
     * gates the wallpaper menu entry, its handling and setPhotoAs.
     */
    private static boolean showWallpaper = !DeviceInfo.isWallpaperRestricted();
    /**
     * Checked by the holder when building the menu, by the context handler and again in
     * getSharePhotoIntent; nothing here changes it.
     */
    private static boolean showShare = true;

    /**
     * Created in onCreate only when the layout has a recycler view.
     */
    PhotoIndexAdapter photoAdapter;
    /**
     * Set to 2 before permission is asked so the rationale dialog's listener uses the same code
     * that onRequestPermissionsResult tests for.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet resolved; onCreate resolves it only while it is still -1.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private static AndromoActivity.NavigationChecker navigationChecker = new AndromoActivity.NavigationChecker();
    /**
     * Holds the chosen position across the asynchronous permission request, so
     * onRequestPermissionsResult can act on it later.
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /**
     * True only between the start of a direct WallpaperManager call and either its failure or the
     * next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both are worked out from the display size in onCreate before the adapter is built.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 gives a grid of columnCount columns with spacing; 0 or any other value gives a
     * single-column list.
     */
    private int layoutMode = 1;


    /**
     * Receives ACTION_WALLPAPER_CHANGED for as long as the activity lives, including changes made
     * by other apps.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The flag keeps changes made by other apps from showing the toast, and clearing it
            // makes the toast appear once per set.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Called by a thumbnail holder on tap with its adapter position, which travels to the detail
     * screen as the "index_position" extra.
     */
    @Override
    public final void openPhotoDetail(int position)
    {
        try
        {
            // The detail class is looked up by name; if it cannot be found the exception is
            // swallowed and the tap does nothing.
            Class<?> contentClass = Class.forName("com.welsavo.namecarddesign.Gallery179188_Content" );

            Intent intent = new Intent(this, contentClass);
            // If the detail activity is already in the task, activities above it are closed
            // instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityStarter.start(this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery179188_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
            return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationChecker.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id the
     * action: 1 sets a wallpaper, 3 shares, 2 is consumed and ignored. Result stays true for
     * handled groups so the menu event ends here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        boolean result = true;

        // A -1 id is not a position, such as RecyclerView's no-position value, so such items are
        // passed to the base class.
        if (itemId == -1)
            result = super.onContextItemSelected(item);

        else
        {
            switch (item.getGroupId())
            {
                case 1 :
                    if (showWallpaper)
                    {
                        // The position is saved before asking, because when permission is missing
                        // the work continues later in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        selectedPosition = itemId;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // After an earlier refusal an explanation dialog is shown first; OK
                            // asks again, Cancel ends the flow without setting anything.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery179188.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                                dialogBuilder.setMessage(R.string.file_save_permission_request);
                                dialogBuilder.setPositiveButton(android.R.string.ok, listener);
                                dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
                                dialogBuilder.create().show();
                            }

                            else
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                        }

                        else
                            setPhotoAs(selectedPosition);
                    }

                    break;

                case 3 :
                    if (showShare)
                    {
                        // A null intent, from an empty file name or sharing being off, starts
                        // nothing.
                        Intent shareIntent = getSharePhotoIntent(itemId);

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }

                    break;

                // No entries are added in this group, so it just consumes the event.
                case 2 :
                    break;

                default :
                    result = super.onContextItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered before anything else so a wallpaper change during this screen's life is
        // always seen.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1)
            themeId = ThemeHelper.resolveThemeId(this);

        setToolbarTitle(R.string.Gallery179188_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The side starts as a third of the shorter edge. Example: 1920x1080 gives min(640,
            // 360) = 360, then 1920 / 360 = 5 columns.
            thumbnailSize = (width / 3 < height / 3 ? width / 3 : height / 3);
            columnCount = width / thumbnailSize;

            // Rounds the column count up when the width is not a whole multiple: 5 < 5.33 gives 6
            // columns; for 1080x1920, 1080 / 360 is exactly 3 and stays 3.
            if (columnCount < ((double)width / thumbnailSize))
                columnCount++;

            // Shrinks the side so the columns fill the width: 1920 / 6 = 320. Integer division may
            // leave a few pixels at the edge.
            thumbnailSize = width / columnCount;
            // Item changes do not resize the recycler itself, which lets it skip relayout of its
            // own bounds.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
                case 0 :
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1 :
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default :
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Passes the final side length and this activity as the tap listener; the adapter
            // reads its file list once, here.
            photoAdapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            // Spacing is only added in grid mode.
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            recyclerView.setAdapter(photoAdapter);
        }

        // Runs whether or not the recycler exists; onDelayedAdLoad repeats the same call later.
        ContentAdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        ContentAdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the wallpaper request code is handled here. An empty result, from a cancelled
        // request, or a refusal leaves the photo unset with no message.
        if (requestCode == 2)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setPhotoAs(selectedPosition);
        }

        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }



    private Uri copyPhotoToPictures(int position, boolean isWallpaper)
    {
        Uri resultUri = null;
        String photoPath = getPhotoPath(position);

        if (photoPath != "")
        {
            Uri photoUri = Uri.parse(photoPath);

            if (photoUri != null)
            {
                // For an asset path ending "/card.jpg", the name is "card.jpg" and the extension
                // taken from the last dot is ".jpg".
                String fileName = photoUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }

                    else
                    {
                        // Wallpaper copies keep the original extension but get the base name
                        // "wallpaper", so "card.png" becomes "wallpaper.png", then
                        // "wallpaper1.png" and so on.
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }

                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File directory;

                // From API 8 the platform's public Pictures directory is used; older releases
                // build the same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Name CARD Design");

                else
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Name CARD Design");

                // The mkdirs result is not checked; a missing folder shows up later as an
                // IOException from the copy.
                if (!directory.exists())
                    directory.mkdirs();

                String directoryPath = directory.getAbsolutePath();
                String uniqueFileUri = null;

                if (directoryPath != null)
                    uniqueFileUri = buildUniqueFileUri(directoryPath, fileName, extension);

                if (uniqueFileUri != null)
                    resultUri = Uri.parse(uniqueFileUri);

                File picturesFile = null;

                if (resultUri != null)
                    picturesFile = new File(resultUri.getPath());

                if (picturesFile != null)
                {
                    try
                    {
                        // AssetManager.openFd throws an IOException when the asset is stored
                        // compressed, and that also ends in the cleanup below.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), picturesFile);
                        // The scan runs asynchronously, so setPhotoAs does not depend on it and
                        // inserts a MediaStore row itself when its query finds none.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        sendBroadcast(scanIntent);
                    }

                    catch (IOException e)
                    {
                        // A failed copy is not handed on: the partial file goes and the user is told.
                        e.printStackTrace();
                        picturesFile.delete();
                        resultUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return resultUri;
    }

    // Appends a counter to the base name until no file of that name exists yet.
    private static String buildUniqueFileUri(String basePath, String fileName, String extension)
    {
        // Example for "card" and ".jpg": if card.jpg exists it tries card1.jpg, then card2.jpg,
        // and stops at the first name that does not exist.
        int fileCount = 0;
        String fullName = fileName + extension;
        File file = new File(basePath, fullName);

        while (file.exists())
        {
            fileCount++;
            fullName = fileName + fileCount + extension;
            file = new File(basePath, fullName);
        }

        return "file://" + basePath + File.separator + fullName;
    }

    /**
     * Streams the asset into the file and rethrows any IOException after logging it, so the caller
     * can delete the partial file. Both streams are closed in finally whether the copy succeeds or
     * not.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;

            // read returns -1 at the end of the asset; only the len bytes actually read are
            // written, since the last chunk is usually shorter than 8192.
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        }

        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }

        finally
        {
            try
            {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();
            }

            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Creates the image row by display name and a relative path in the same Pictures subfolder,
     * then writes the file's bytes into it. RELATIVE_PATH needs API 29 and Files.copy API 26, and
     * this is reached only when inserting by file path was refused.
     */
    private Uri insertPictureCopy(ContentResolver resolver, File imageFile)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Name CARD Design");
        Uri itemUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try (OutputStream out = resolver.openOutputStream(itemUri))
        {
            Files.copy(imageFile.toPath(), out);
        }

        catch (IOException e)
        {
            // As with the file copy, an item left empty is not handed on.
            e.printStackTrace();
            // The row made by insert is removed so no empty image entry stays behind.
            resolver.delete(itemUri, null, null);
            itemUri = null;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }

        return itemUri;
    }

    /**
     * Rebuilds the asset path for a position from the full-size photo names, read again on each
     * call. The adapter lists thumbnails from a different array, so both arrays must keep the same
     * order for a position to mean the same photo.
     */
    private String getPhotoPath(int position)
    {
        String photoPath = "";
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery179188_photo_files);

        if (photoFileNames[position] != "")
            photoPath = "Gallery179188/" + "gallery_" + "871720" + "_" + "656757" + "_" + "179188" + "/" + photoFileNames[position];

        return photoPath;
    }

    /**
     * Sends the asset as a JPEG stream through a content Uri made of the app's asset provider
     * authority and the asset path, wrapped in a chooser. It returns null when sharing is off or
     * the file name is empty.
     */
    private Intent getSharePhotoIntent(int position)
    {
        Intent shareIntent = null;

        if (showShare)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);

            if (photoPath != "")
            {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.welsavo.namecarddesign.provider.FileAssetProvider/" + photoPath));
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }

            else
                shareIntent = null;
        }

        return shareIntent;
    }

    /**
     * On API 9 and up, or when SetAsHelper asks for it, the asset is copied to Pictures, given a
     * MediaStore Uri and offered to apps through an ATTACH_DATA chooser. Older releases write the
     * asset straight to WallpaperManager.
     */
    private void setPhotoAs(int position)
    {
        if (showWallpaper)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetAsHelper.useChooser())
            {
                if (showWallpaper)
                {
                    String photoPath = getPhotoPath(position);

                    if (photoPath != "")
                    {
                        // showWallpaper is true on this path, so the copy is named "wallpaper".
                        Uri insertedUri = copyPhotoToPictures(position, showWallpaper);

                        // A null Uri means the copy failed, and the user has already seen a toast,
                        // or the path was empty.
                        if (insertedUri == null)
                            return;

                        File imageFile = new File(insertedUri.getPath());
                        String imagePath = imageFile.getAbsolutePath();
                        ContentResolver resolver = getContentResolver();
                        // Looks for an existing media row whose DATA column matches the copy's
                        // absolute path; the placeholder keeps the path from being parsed as SQL.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {imagePath}, null);
                        Uri itemUri = null;

                        if (cursor != null && cursor.moveToFirst())
                        {
                            // The row id is appended to the images collection Uri to give the
                            // item's own content Uri.
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            itemUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        }

                        else
                        {
                            // With no row found yet, one is created; the scan started by the copy
                            // may not have finished.
                            if (imageFile.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);

                                try
                                {
                                    // A row inserted by file path alone; when the provider refuses
                                    // that, the catch below makes the row by name and copies the
                                    // bytes.
                                    itemUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                }

                                catch (IllegalArgumentException e)
                                {
                                    // Scoped storage refuses a given path. The row is then made by
                                    // name in the same folder, and the copy is written into it.
                                    itemUri = insertPictureCopy(resolver, imageFile);
                                }
                            }
                        }

                        // The cursor is closed after both branches, whether or not a row was
                        // found.
                        if (cursor != null)
                            cursor.close();

                        if (itemUri != null)
                        {
                            // ATTACH_DATA lets the chosen app use the image, for example as
                            // wallpaper or a contact photo.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(itemUri, "image/*");
                            // The same type is also sent as a plain extra for handlers that read
                            // it from there.
                            intent.putExtra("mimeType", "image/*");
                            // Read and write grants let the chosen app open the MediaStore item
                            // through this intent.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Needed if this call ever runs from a context that is not an
                            // activity, and harmless otherwise.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Each successful launch is logged twice, once labelled with the asset
                            // path and once without.
                            Analytics.logEventWithLabel("Photo", "Set picture as", photoPath);
                            Analytics.logEvent("Photo", "Set picture as");

                            try
                            {
                                startActivity(chooserIntent);
                            }

                            catch (ActivityNotFoundException ex)
                            {
                                // Reached when no installed app handles the chooser intent.
                                if (SetAsHelper.hasFallback())
                                    SetAsHelper.showFallback(this);

                                else
                                {
                                    // No app handles "set as": set the wallpaper directly instead.
                                    try
                                    {
                                        if (photoPath != "")
                                        {
                                            try
                                            {
                                                // Set before setStream so the broadcast that the
                                                // change triggers finds it true and shows the
                                                // success toast.
                                                wallpaperPending = true;
                                                InputStream in = getResources().getAssets().open(photoPath);

                                                try
                                                {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                }

                                                finally
                                                {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    in.close();
                                                }

                                                Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoPath);
                                                Analytics.logEvent("Photo", "Set as wallpaper");
                                            }

                                            catch (IOException e)
                                            {
                                                // Cleared on failure so a later wallpaper change by
                                                // another app does not show the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    catch (NullPointerException e2)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }

            else
            {
                // Older route: no copy or MediaStore row, the asset is written straight to
                // WallpaperManager.
                String photoPath = getPhotoPath(position);

                if (photoPath != "")
                {
                    try
                    {
                        // Same ordering as above: the flag goes up before the wallpaper changes so
                        // the receiver can match the broadcast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoPath);

                        try
                        {
                            WallpaperManager.getInstance(this).setStream(in);
                        }

                        finally
                        {
                            in.close();
                        }

                        Analytics.logEventWithLabel("Photo", "Set as wallpaper", photoPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    }

                    catch (IOException e)
                    {
                        // Cleared on failure for the same reason as in the fallback above.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Binds each thumbnail asset to a square image view through the shared image cache; the item
     * count is the length of the thumbnail name array.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        private int thumbnailSize;
        private PhotoIndexListener clickListener;
        String[] photoFiles;
        /**
         * Thumbnail names, read once in the constructor; positions must line up with the full-size
         * array used by getPhotoPath.
         */
        int photoFilesArrayId = R.array.Gallery179188_photo_index_files;


        public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoIndexListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Holders come only from onCreateViewHolder, so the cast always matches.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // Same folder as getPhotoPath, but naming the thumbnail file for this position.
                String asset = "Gallery179188/" + "gallery_" + "871720" + "_" + "656757" + "_" + "179188" + "/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, asset);
                // The tag marks which asset this view is now waiting for; a recycled holder's tag
                // is overwritten by its newest asset.
                thumbnailHolder.thumbnail.setTag(asset);
                // A cached drawable is shown at once and the tag cleared; a null result leaves the
                // view to the task passed in.
                BitmapDrawable cachedBitmap = imageCache.loadBitmap(asset, task);

                if (cachedBitmap != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with the parent's context, not the stored inflater; attachToRoot is false
            // because the recycler attaches it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }


        /**
         * Sizes the cell, sends taps to the listener, and builds the long-press menu for its
         * current position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoIndexListener clickListener;


            public ThumbnailHolder(View view, int thumbnailSize, PhotoIndexListener clickListener)
            {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its actions is
                // enabled.
                if (showWallpaper || showShare)
                    view.setOnCreateContextMenuListener(this);

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Each thumbnail becomes a square of the side worked out in onCreate, so
                    // columnCount cells fill a row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is
                    // changing; it is passed on unchanged.
                    clickListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each entry's item id, which onContextItemSelected reads
                // back with getItemId; -1 there is sent to the base class.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (showWallpaper)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

                if (showShare)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
}
