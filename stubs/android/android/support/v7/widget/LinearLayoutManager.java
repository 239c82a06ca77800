// Stand-in for the Android support library's LinearLayoutManager (not served as a jar): the stand-in RecyclerView
// lays its items out vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    public void setOrientation(int orientation) {
    }
}
