/*
 * Wraps a subclass layout in a FrameLayout together with progress, error and empty views, and
 * keeps exactly one of the four visible. onCreateView builds the frame, finds the content view by
 * id and shows content. After that, the show methods route through showState, which sets one view
 * visible and hides the other three.
 */
package com.wellebex.privatecar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.privatecar.custom_views.EmptyView;
import com.wellebex.privatecar.custom_views.ErrorView;
import com.wellebex.privatecar.custom_views.ProgressView;

/**
 * A fragment whose content view switches with a progress, an error and an empty view. Subclasses
 * call super.onCreateView first; it sets rootView, which holds their layout under the three
 * state views.
 */
public abstract class BaseStateFragment extends BaseFragment {

    protected View rootView = null;

    /**
     * All four stay null until onCreateView runs, so calling any show method earlier throws.
     */
    private View contentView = null;
    private ProgressView progressView = null;
    private ErrorView errorView = null;
    private EmptyView emptyView = null;

    protected abstract int getLayoutId();

    protected abstract int getContentViewId();

    protected abstract View.OnClickListener getRefreshListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The subclass layout is inflated first, so the state views added after it are drawn on
        // top of it.
        inflater.inflate(getLayoutId(), frame, true);

        progressView = new ProgressView(getActivity());
        errorView = new ErrorView(getActivity());
        emptyView = new EmptyView(getActivity());
        frame.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The retry listener is read once, here. Changing getRefreshListener's result later has no
        // effect.
        errorView.setRefreshListener(getRefreshListener());

        rootView = frame;
        // If the layout lacks this id, contentView is null and every later showState call throws.
        contentView = rootView.findViewById(getContentViewId());
        showContent();
        return rootView;
    }

    protected void showProgress() {
        showState(progressView);
    }

    protected void showError(int resId) {
        errorView.setError(resId);
        showState(errorView);
    }

    protected void showError(String error) {
        errorView.setError(error);
        showState(errorView);
    }

    protected void showEmpty(int resId) {
        emptyView.setEmpty(resId);
        showState(emptyView);
    }

    protected void showContent() {
        showState(contentView);
    }

    /**
     * Each view is compared by identity. The one passed in becomes VISIBLE and the rest become
     * GONE.
     */
    private void showState(View shown) {
        contentView.setVisibility(shown == contentView ? View.VISIBLE : View.GONE);
        progressView.setVisibility(shown == progressView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
    }
}
