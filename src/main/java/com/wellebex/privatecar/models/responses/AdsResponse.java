package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Ad;

import java.util.List;

/**
 * A GeneralResponse that also carries a list of Ads, returned as stored.
 */
public class AdsResponse extends GeneralResponse {
    private List<Ad> ads;

    public List<Ad> getAds() {
        return ads;
    }
}
