package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Option;

import java.util.List;

/**
 * A GeneralResponse carrying the list of Options, returned as stored.
 */
public class OptionsResponse extends GeneralResponse {
    private List<Option> options;

    public List<Option> getOptions() {
        return options;
    }
}
