/*
 * Supplies the ad-specific hooks of CachedListActivity: each override points it at the ads
 * request, the list in the reply, the cache for ads, AdsAdapter or the no-offers text.
 */
package com.wellebex.privatecar.activities;

import android.support.v7.widget.RecyclerView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.AdsAdapter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.models.entities.Ad;
import com.wellebex.privatecar.models.responses.AdsResponse;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.List;

/**
 * The customer's offers (ads), kept in the cache. Each ad's "visit" opens its link.
 */
public class OffersActivity extends CachedListActivity<Ad, AdsResponse> {

    @Override
    protected RequestHandle load(String accessToken) {
        return ApiService.getAds(this, this, accessToken);
    }

    @Override
    protected List<Ad> getItems(AdsResponse response) {
        // Returned as is, so a null or empty list is left to the base class.
        return response.getAds();
    }

    @Override
    protected List<Ad> getCached() {
        return CacheHelper.getAds(this);
    }

    @Override
    protected void save(List<Ad> ads) {
        CacheHelper.saveAds(this, ads);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Ad> ads) {
        // A new adapter is built for each list shown.
        return new AdsAdapter(this, ads);
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.no_offers_now;
    }
}
