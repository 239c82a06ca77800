// Stand-in for the Android support library's ViewPager (not served as a jar): a plain ViewGroup that shows the
// current page of its PagerAdapter full size; a horizontal swipe of a quarter of its width turns the page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    private PagerAdapter adapter;
    private int currentItem;
    private Object currentObject;
    private float downX;
    private final int touchSlop;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        destroyCurrent();
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    /**
     * The page changes at once. The support library's ViewPager scrolls to it smoothly after the
     * first layout and notifies page-change listeners.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && currentObject != null)
            return;
        destroyCurrent();
        currentItem = item;
        populate();
    }

    private void destroyCurrent() {
        if (adapter != null && currentObject != null)
            adapter.destroyItem(this, currentItem, currentObject);
        currentObject = null;
    }

    /**
     * Only the current page is instantiated; the support library also keeps one neighbouring page
     * on each side by default and calls startUpdate and finishUpdate, which this PagerAdapter
     * lacks.
     */
    private void populate() {
        if (adapter != null && adapter.getCount() > 0)
            currentObject = adapter.instantiateItem(this, currentItem);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dx < -getWidth() / 4f)
                setCurrentItem(currentItem + 1);
            else if (dx > getWidth() / 4f)
                setCurrentItem(currentItem - 1);
        }
        return true;
    }
}
