package com.allarel.server;

/**
 * Shared by the server classes of the desktop part that read the session (customer, user); they
 * name its attributes ("CUSTOMER_ID", "USER_CUSTOMER_ID", "USER_NAME") themselves.
 */
public interface ServiceConstant {
}
