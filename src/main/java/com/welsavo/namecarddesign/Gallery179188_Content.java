/*
 * Shows one gallery photo full screen: it reads the tapped position from the starting intent,
 * takes that entry of the photo file list and draws the matching asset into the layout's photo
 * view. The base class sets the layout before this onCreate looks up the view, and the parent list
 * from resources lets it turn on Up.
 */
package com.welsavo.namecarddesign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class Gallery179188_Content extends AndromoActivity
{
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery179188_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Detail";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The gallery passes the tapped position in the "index_position" extra.
        int position = getIntent().getIntExtra("index_position", 0);
        // Without the extra the default position 0 is used, so the first photo shows.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery179188_photo_files);
        // The folder part equals the tests' FOLDER path, so an entry such as photo2.jpg opens that
        // file inside the gallery's asset folder.
        String asset = "Gallery179188/" + "gallery_" + "871720" + "_" + "656757" + "_" + "179188" + "/" + photoFiles[position];

        try
        {
            InputStream in = getAssets().open(asset);
            ((ImageView)findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, asset));
            in.close();
        }

        catch (IOException e)
        {
            // An unreadable asset leaves the photo view empty while the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_detail_main);
    }
}
