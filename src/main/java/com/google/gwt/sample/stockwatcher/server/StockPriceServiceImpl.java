package com.google.gwt.sample.stockwatcher.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gwt.sample.stockwatcher.client.api.DelistedException;
import com.google.gwt.sample.stockwatcher.client.api.StockPrice;
import com.google.gwt.sample.stockwatcher.client.api.StockPriceService;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * StockPriceService at "stockPrices" under the module base. There is no market to ask, so each
 * symbol's price starts between 10 and 100 and moves by up to 2 % at each request; the change is
 * against the price the symbol had before. The symbols in the init parameter "delisted" (comma
 * separated) are answered with a DelistedException.
 */
public class StockPriceServiceImpl extends RemoteServiceServlet implements StockPriceService
{
	private static final long serialVersionUID = 1L;
	private static final double MAX_CHANGE = 0.02;

	private final Set<String> delisted = new HashSet<String>();
	private final Map<String, Double> lastPrices = new HashMap<String, Double>();
	private final Random random = new Random();

	@Override
	public void init()
	{
		String list = getInitParameter("delisted");
		if (list != null)
			delisted.addAll(Arrays.asList(list.trim().split("\\s*,\\s*")));
	}

	@Override
	public synchronized StockPrice[] getPrices(String[] symbols) throws DelistedException
	{
		for (String symbol : symbols)
		{
			if (delisted.contains(symbol))
				throw new DelistedException(symbol);
		}
		StockPrice[] prices = new StockPrice[symbols.length];
		for (int i = 0; i < symbols.length; i++)
		{
			Double last = lastPrices.get(symbols[i]);
			if (last == null)
				last = cents(10 + random.nextDouble() * 90);
			double price = cents(last * (1 + (random.nextDouble() * 2 - 1) * MAX_CHANGE));
			lastPrices.put(symbols[i], price);
			prices[i] = new StockPrice(symbols[i], price, cents(price - last));
		}
		return prices;
	}

	private static double cents(double value)
	{
		return Math.round(value * 100) / 100.0;
	}
}
