package com.welsavo.namecarddesign;

import android.content.Context;

public class ThemeHelper
{
    // The theme that the manifest gives the application.
    public static int resolveThemeId(Context context)
    {
        // This is 0 when the manifest gives the application no theme.
        return context.getApplicationInfo().theme;
    }
}
