/*
 * Callback form of StockPriceService: the prices or the exception arrive later.
 */
package com.google.gwt.sample.stockwatcher.client.api;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface StockPriceServiceAsync
{
	void getPrices(String[] symbols, AsyncCallback<StockPrice[]> callback);
}
