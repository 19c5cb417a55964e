// Stand-in for the content-ad network, which is not rebuilt here: it loads no ad and leaves the
// container empty.
package com.welsavo.namecarddesign;

import android.app.Activity;
import android.widget.LinearLayout;

public class ContentAdLoader
{
    public static void load(Activity activity, LinearLayout container)
    {
    }
}
