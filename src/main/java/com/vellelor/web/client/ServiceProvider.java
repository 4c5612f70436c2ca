package com.vellelor.web.client;

import com.google.gwt.core.client.GWT;

/**
 * Hands out the home page's RPC proxy; VelleLorService names its path ("home") under the module
 * URL, which web.xml maps for the home page and the help desk alike.
 */
public class ServiceProvider {
	private static ServiceProvider _instance;
	private VelleLorServiceAsync _homeService;

	private ServiceProvider() {
	}

	public static ServiceProvider getInstance() {
		if (_instance == null)
			_instance = new ServiceProvider();
		return _instance;
	}

	public VelleLorServiceAsync getHomeService() {
		if (_homeService == null)
			_homeService = (VelleLorServiceAsync) GWT.create(VelleLorService.class);
		return _homeService;
	}
}
