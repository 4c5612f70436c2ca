package com.allarel.web.client;

import com.allarel.web.common.CustomerConfig;
import com.common.client.data.Customer;

/**
 * A customer of the desktop part, with the data source its data lives in (Customer's) and its
 * desktop configuration, null while none is kept.
 */
public class DesktopCustomer extends Customer {
    private CustomerConfig _config;

    public CustomerConfig getConfig() {
        return _config;
    }

    public void setConfig(CustomerConfig config) {
        _config = config;
    }
}
