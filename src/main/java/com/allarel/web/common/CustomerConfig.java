package com.allarel.web.common;

import java.io.Serializable;

/**
 * The desktop part's configuration of a customer.
 */
public class CustomerConfig implements Serializable {
    private ProxyInfo _proxy;

    public ProxyInfo getProxy() {
        return _proxy;
    }

    public void setProxy(ProxyInfo proxy) {
        _proxy = proxy;
    }
}
