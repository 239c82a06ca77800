package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Config;

import java.util.List;

/**
 * A GeneralResponse carrying the Config key/value pairs as a list, in reply order.
 */
public class ConfigResponse extends GeneralResponse {
    private List<Config> configs;

    public List<Config> getConfigs() {
        return configs;
    }
}
