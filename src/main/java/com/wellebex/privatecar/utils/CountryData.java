package com.wellebex.privatecar.utils;

import android.content.Context;

/**
 * The countries offered for a mobile number: ISO code, dialing code and name, by position.
 */
public class CountryData {
    private static final String[][] COUNTRIES = {
            {"eg", "+20", "Egypt"},
            {"sa", "+966", "Saudi Arabia"},
            {"ae", "+971", "United Arab Emirates"},
            {"kw", "+965", "Kuwait"},
            {"qa", "+974", "Qatar"},
            {"bh", "+973", "Bahrain"},
            {"om", "+968", "Oman"},
            {"jo", "+962", "Jordan"},
            {"lb", "+961", "Lebanon"},
            {"gb", "+44", "United Kingdom"},
            {"us", "+1", "United States"}
    };

    public String[][] getCountries() {
        return COUNTRIES;
    }

    public String getName(int position) {
        return COUNTRIES[position][2];
    }

    public String getCode(int position) {
        return COUNTRIES[position][1];
    }

    /**
     * The drawable named "flag_" + ISO code (e.g. flag_eg), or 0 when the app has none.
     */
    public int getFlagResource(Context context, int position) {
        return context.getResources().getIdentifier("flag_" + COUNTRIES[position][0], "drawable", context.getPackageName());
    }
}
