package com.vellelor.web.shared;

import java.io.Serializable;

public class HomeConfig implements Serializable {
    private HomeConfigPublicItem publicConfig;
    private HomeConfigItem config;

    /**
     * A new instance always holds empty public and private config items, so both getters return
     * non-null until a setter is given null.
     */
    public HomeConfig() {
        initialize();
    }

    private void initialize() {
        this.publicConfig = new HomeConfigPublicItem();
        this.config = new HomeConfigItem();

    }

    public void setConfig(HomeConfigItem config) {
        this.config = config;
    }

    public HomeConfigItem getConfig() {
        return config;
    }

    public void setPublicConfig(HomeConfigPublicItem publicConfig) {
        this.publicConfig = publicConfig;
    }

    public HomeConfigPublicItem getPublicConfig() {
        return publicConfig;
    }

}
