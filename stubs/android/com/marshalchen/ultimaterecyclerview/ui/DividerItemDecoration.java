// Stand-in for ultimaterecyclerview's DividerItemDecoration (not served as a jar): draws the theme's list divider
// along the bottom (vertical list) or right (horizontal list) edge of every item but the last.
package com.marshalchen.ultimaterecyclerview.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null)
            return;
        int size = Math.max(1, orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL)
                divider.setBounds(child.getLeft(), child.getBottom() - size, child.getRight(), child.getBottom());
            else
                divider.setBounds(child.getRight() - size, child.getTop(), child.getRight(), child.getBottom());
            divider.draw(c);
        }
    }
}
