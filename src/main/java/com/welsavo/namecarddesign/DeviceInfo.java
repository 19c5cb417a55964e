package com.welsavo.namecarddesign;

import android.os.Build;

public class DeviceInfo
{
    // Amazon's Fire tablets keep apps from setting the wallpaper.
    public static boolean isWallpaperRestricted()
    {
        // With the literal first, a null manufacturer gives false instead of throwing.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
