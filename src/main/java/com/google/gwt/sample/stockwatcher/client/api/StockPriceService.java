/*
 * Declares the GWT RPC contract for requesting prices by stock symbol, served at the
 * module-relative path stockPrices.
 */
package com.google.gwt.sample.stockwatcher.client.api;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client-side stub for the RPC service.
 */
@RemoteServiceRelativePath("stockPrices")
public interface StockPriceService extends RemoteService {
	/**
	 * Callers must handle the checked DelistedException this method declares.
	 */
	StockPrice[] getPrices(String[] symbols) throws DelistedException;
}
