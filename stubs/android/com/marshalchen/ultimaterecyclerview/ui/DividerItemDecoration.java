// Stand-in for ultimaterecyclerview's DividerItemDecoration (not served as a jar): draws the theme's list divider
// along the bottom edge of every item but the last (the stand-in RecyclerView is a vertical list).
package com.marshalchen.ultimaterecyclerview.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null)
            return;
        int size = Math.max(1, divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            divider.setBounds(child.getLeft(), child.getBottom() - size, child.getRight(), child.getBottom());
            divider.draw(c);
        }
    }
}
