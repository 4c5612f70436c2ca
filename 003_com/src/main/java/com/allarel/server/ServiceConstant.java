package com.allarel.server;

/**
 * Names the server side of the desktop part shares: session attributes and the data source.
 */
public interface ServiceConstant {
	String USER_NAME = "USER_NAME";
	String CUSTOMER_ID = "CUSTOMER_ID";
	String USER_CUSTOMER_ID = "USER_CUSTOMER_ID";
	String DATA_SOURCE = "jdbc/ds";
}
