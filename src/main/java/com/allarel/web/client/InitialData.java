package com.allarel.web.client;

import com.common.client.data.Customer;

import java.io.Serializable;
import java.util.Map;

/**
 * What the desktop client needs before sign-in: the customer, its settings and the edition.
 */
public class InitialData implements Serializable {
    public Customer customer;
    public CustomerSettings customerSettings;
    public Map<String, String> editionInfo;
}
