package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Ad;

/**
 * A GeneralResponse that also carries one Ad.
 */
public class AdResponse extends GeneralResponse {
    private Ad ad;

    public Ad getAd() {
        return ad;
    }
}
