package com.allarel.web.common;

import java.io.Serializable;

/**
 * The proxy through which a customer's agents reach the server; the customer details show it.
 */
public class ProxyInfo implements Serializable {
}
