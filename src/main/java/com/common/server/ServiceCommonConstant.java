package com.common.server;

/**
 * Names of the session attributes that the login servlets set.
 */
public interface ServiceCommonConstant
{
	String CUSTOMER_ID = "CUSTOMER_ID";
	String USER_CUSTOMER_ID = "USER_CUSTOMER_ID";
	String USER_NAME = "USER_NAME";
	String IP_ADDRESS = "IP_ADDRESS";
}
