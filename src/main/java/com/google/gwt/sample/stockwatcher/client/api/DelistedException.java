package com.google.gwt.sample.stockwatcher.client.api;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Thrown by StockPriceService for a symbol that is no longer listed.
 */
public class DelistedException extends Exception implements IsSerializable
{
	private String symbol;

	public DelistedException()
	{
	}

	public DelistedException(String symbol)
	{
		super("Company '" + symbol + "' was delisted");
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}
}
