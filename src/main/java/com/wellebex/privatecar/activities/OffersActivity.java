package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.AdsAdapter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.custom_views.EmptyView;
import com.wellebex.privatecar.custom_views.ErrorView;
import com.wellebex.privatecar.models.entities.Ad;
import com.wellebex.privatecar.models.responses.AdsResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.List;

/**
 * The customer's offers (ads), kept in the cache; offline or on a connection error the cached ones
 * show. Each ad's "visit" opens its link.
 */
public class OffersActivity extends BaseActivity implements KeyValueWriter<AdsResponse> {

    private RecyclerView adsList;
    private RequestHandle adsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        adsList = (RecyclerView) findViewById(R.id.rv_list);
        adsList.setLayoutManager(new LinearLayoutManager(this));
        adsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adsList.setHasFixedSize(true);
        ((ErrorView) findViewById(R.id.view_error)).setRefreshListener(this);

        loadAds();
    }

    // the error view's refresh
    @Override
    public void onClick(View v) {
        loadAds();
    }

    private void loadAds() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showCached(R.string.no_internet_connection);
        } else {
            show(R.id.view_progress);
            adsRequest = ApiService.getAds(this, this, CacheHelper.getUser(this).getAccessToken());
        }
    }

    @Override
    public void put(AdsResponse response, String tag) {
        if (response.getAds() == null) {
            showCached(R.string.unexpected_error_try_again);
            return;
        }
        CacheHelper.saveAds(this, response.getAds());
        showAds(response.getAds());
    }

    @Override
    public void put(String error, String tag) {
        AppUtils.logError(error);
        showCached(R.string.connection_error);
    }

    private void showCached(int errorId) {
        List<Ad> cached = CacheHelper.getAds(this);
        if (cached != null) {
            showAds(cached);
        } else {
            ((ErrorView) findViewById(R.id.view_error)).setError(errorId);
            show(R.id.view_error);
        }
    }

    private void showAds(List<Ad> ads) {
        if (ads.isEmpty()) {
            ((EmptyView) findViewById(R.id.view_empty)).setEmpty(R.string.no_offers_now);
            show(R.id.view_empty);
        } else {
            adsList.setAdapter(new AdsAdapter(this, ads));
            show(R.id.rv_list);
        }
    }

    // one of the list, progress, error and empty views
    private void show(int id) {
        ViewGroup states = (ViewGroup) adsList.getParent();
        for (int i = 0; i < states.getChildCount(); i++)
            states.getChildAt(i).setVisibility(states.getChildAt(i).getId() == id ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (adsRequest != null)
            adsRequest.cancel(false);
        super.onDestroy();
    }
}
