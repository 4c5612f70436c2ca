package com.allarel.web.client;

import java.io.Serializable;

/**
 * The desktop part's settings of a customer; a new one holds the defaults.
 */
public class CustomerSettings implements Serializable {
}
