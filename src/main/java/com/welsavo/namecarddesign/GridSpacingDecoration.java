package com.welsavo.namecarddesign;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    // Each cell gets half the spacing on every side, so neighbouring cells are the whole spacing
    // apart.
    public GridSpacingDecoration(Context context, float dp)
    {
        // Converts dp to px and halves it: 8dp at density 3 gives 24px, so 12px on each side.
        halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Outer cells get the half spacing too, so the grid has a half-spacing border.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
