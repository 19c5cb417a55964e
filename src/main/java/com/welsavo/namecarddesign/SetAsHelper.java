package com.welsavo.namecarddesign;

import android.app.Activity;
import android.content.Intent;

public class SetAsHelper
{
    // The app has no "set as" screen of its own, so the system's chooser is not forced and no
    // fallback is offered.
    public static boolean useChooser()
    {
        return false;
    }

    public static boolean hasFallback()
    {
        return false;
    }

    public static void showFallback(Activity activity)
    {
        // Opens the system wallpaper picker, not the chosen photo.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
