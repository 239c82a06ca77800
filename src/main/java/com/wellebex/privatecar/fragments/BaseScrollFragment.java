package com.wellebex.privatecar.fragments;

import android.view.View;

/**
 * A BaseStateFragment whose content is a scroll view and whose error view retries.
 */
public abstract class BaseScrollFragment extends BaseStateFragment {

    protected abstract int getScrollViewId();

    protected abstract View.OnClickListener getRetryListener();

    @Override
    protected int getContentViewId() {
        return getScrollViewId();
    }

    @Override
    protected View.OnClickListener getRefreshListener() {
        return getRetryListener();
    }
}
