/*
 * Holds one symbol's price and change, read only through its getters; it crosses GWT RPC and Gson.
 */
package com.google.gwt.sample.stockwatcher.client.api;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A symbol's price and its change since the price before it.
 */
public class StockPrice implements IsSerializable
{
	private String symbol;
	private double price;
	private double change;

	/**
	 * GWT RPC needs this constructor to rebuild the object.
	 */
	public StockPrice()
	{
	}

	public StockPrice(String symbol, double price, double change)
	{
		this.symbol = symbol;
		this.price = price;
		this.change = change;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public double getPrice()
	{
		return price;
	}

	public double getChange()
	{
		return change;
	}
}
