package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.custom_views.EmptyView;
import com.wellebex.privatecar.custom_views.ErrorView;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.List;

/**
 * A list the signed-in user loads from the backend and keeps in the cache (the message center,
 * the offers): offline or on a connection error the cached list shows, the error view where there
 * is none and the empty view for an empty list.
 */
public abstract class CachedListActivity<T, S> extends BaseActivity implements KeyValueWriter<S> {

    private RecyclerView list;
    private RequestHandle request;

    protected abstract RequestHandle load(String accessToken);

    protected abstract List<T> getItems(S response);

    protected abstract List<T> getCached();

    protected abstract void save(List<T> items);

    protected abstract RecyclerView.Adapter<?> createAdapter(List<T> items);

    protected abstract int getEmptyTextId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        list = (RecyclerView) findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        list.setHasFixedSize(true);
        ((ErrorView) findViewById(R.id.view_error)).setRefreshListener(this);

        loadList();
    }

    // the error view's refresh
    @Override
    public void onClick(View v) {
        loadList();
    }

    private void loadList() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showCached(R.string.no_internet_connection);
        } else {
            show(R.id.view_progress);
            request = load(CacheHelper.getUser(this).getAccessToken());
        }
    }

    @Override
    public void put(S response, String tag) {
        List<T> items = getItems(response);
        if (items == null) {
            showCached(R.string.unexpected_error_try_again);
            return;
        }
        save(items);
        showList(items);
    }

    @Override
    public void put(String error, String tag) {
        AppUtils.logError(error);
        showCached(R.string.connection_error);
    }

    private void showCached(int errorId) {
        List<T> cached = getCached();
        if (cached != null) {
            showList(cached);
        } else {
            ((ErrorView) findViewById(R.id.view_error)).setError(errorId);
            show(R.id.view_error);
        }
    }

    protected void showList(List<T> items) {
        if (items.isEmpty()) {
            ((EmptyView) findViewById(R.id.view_empty)).setEmpty(getEmptyTextId());
            show(R.id.view_empty);
        } else {
            list.setAdapter(createAdapter(items));
            show(R.id.rv_list);
        }
    }

    // one of the list, progress, error and empty views
    private void show(int id) {
        ViewGroup states = (ViewGroup) list.getParent();
        for (int i = 0; i < states.getChildCount(); i++)
            states.getChildAt(i).setVisibility(states.getChildAt(i).getId() == id ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (request != null)
            request.cancel(false);
        super.onDestroy();
    }
}
