// Stand-in for the analytics service: each event is written to the log.
package com.welsavo.namecarddesign;

import android.util.Log;

public class Analytics
{
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action)
    {
        Log.i(TAG, category + ": " + action);
    }

    public static void logEventWithLabel(String category, String action, String label)
    {
        Log.i(TAG, category + ": " + action + " (" + label + ")");
    }
}
