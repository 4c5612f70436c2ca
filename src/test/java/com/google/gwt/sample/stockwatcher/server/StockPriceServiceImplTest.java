/*
 * Builds StockPriceServiceImpl, initialises it with a hand-made ServletConfig whose only init
 * parameter is delisted, and calls getPrices directly. One test asks the same servlet again and
 * again and checks each change against the price it returned before. The other test asks for a
 * delisted symbol among other symbols and expects the whole call to throw.
 */
package com.google.gwt.sample.stockwatcher.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

import com.google.gwt.sample.stockwatcher.client.api.DelistedException;
import com.google.gwt.sample.stockwatcher.client.api.StockPrice;

/**
 * The stock-price servlet's answers: a price per symbol asked, each change against the symbol's
 * price before, and a DelistedException for a symbol of the "delisted" init parameter.
 */
public class StockPriceServiceImplTest
{
	/**
	 * The servlet context is null, and only the delisted parameter has a value; any other name
	 * reads as null.
	 */
	private static StockPriceServiceImpl servlet(final String delisted) throws Exception
	{
		StockPriceServiceImpl servlet = new StockPriceServiceImpl();
		servlet.init(new ServletConfig()
		{
			public String getServletName()
			{
				return "StockPriceServiceImpl";
			}

			public ServletContext getServletContext()
			{
				return null;
			}

			public String getInitParameter(String name)
			{
				return "delisted".equals(name) ? delisted : null;
			}

			public Enumeration<String> getInitParameterNames()
			{
				return Collections.enumeration(Collections.singleton("delisted"));
			}
		});
		return servlet;
	}

	@Test
	public void pricesMoveFromTheirLastAnswer() throws Exception
	{
		StockPriceServiceImpl servlet = servlet("OLD, GONE");
		StockPrice[] first = servlet.getPrices(new String[] { "ABC", "XYZ" });
		assertEquals(2, first.length);
		assertEquals("ABC", first[0].getSymbol());
		assertEquals("XYZ", first[1].getSymbol());
		for (int i = 0; i < 5; i++)
		{
			StockPrice[] next = servlet.getPrices(new String[] { "XYZ" });
			double last = first[1].getPrice();
			// The reported change must equal the move from the previous answer, to within 0.005.
			assertEquals(next[0].getPrice() - last, next[0].getChange(), 0.005);
			// A step may move the price by at most 2% of the last price plus 0.01; for a last
			// price of 10 that is 10 * 0.02 + 0.01 = 0.21.
			assertTrue(Math.abs(next[0].getChange()) <= last * 0.02 + 0.01);
			first[1] = next[0];
		}
	}

	@Test
	public void delistedSymbolFailsTheWholeAsk() throws Exception
	{
		StockPriceServiceImpl servlet = servlet("OLD, GONE");
		try
		{
			// GONE is the second name in "OLD, GONE", so the space after the comma has to be
			// dropped when the list is read.
			servlet.getPrices(new String[] { "ABC", "GONE" });
			fail();
		}
		catch (DelistedException e)
		{
			assertEquals("GONE", e.getSymbol());
			assertTrue(e.getMessage().contains("GONE"));
		}
	}
}
