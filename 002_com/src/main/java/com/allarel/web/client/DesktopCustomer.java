package com.allarel.web.client;

import com.common.client.data.Customer;

/**
 * A customer of the desktop part, with the data source its data lives in.
 */
public class DesktopCustomer extends Customer {
}
