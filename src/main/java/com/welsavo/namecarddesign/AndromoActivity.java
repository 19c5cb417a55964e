package com.welsavo.namecarddesign;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public abstract class AndromoActivity extends Activity
{
    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected boolean isParentReachable()
    {
        // True when the parent list names a class other than this one.
        return new NavigationChecker().canNavigateUp(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    // Sets the screen's layout, so that subclasses can find their views after super.onCreate.
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();

        // Up shows only when the toolbar is enabled and a parent is reachable; with no action bar,
        // nothing is set.
        if (isToolbarEnabled() && actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }

    // Up goes back to the parent screen, which started this one.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Finishing returns to the screen below in the back stack, and true marks the item as
            // handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    // Fired by the ad network once the screen has settled.
    public void onDelayedAdLoad()
    {
    }


    public static class NavigationChecker
    {
        // A screen can navigate up when its parent list names a screen other than itself.
        public boolean canNavigateUp(AndromoActivity activity, String style)
        {
            // An empty parent list, or one naming only this class, gives no Up.
            for (String className : activity.getParentClassNamesArray())
            {
                if (!className.equals(activity.getClass().getName()))
                    return true;
            }

            return false;
        }
    }
}
