package com.google.gwt.gson.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.gwt.sample.stockwatcher.client.api.StockPrice;

/**
 * The Gson service's round trip: an object to JSON and back, read as the class of the object
 * handed in with the JSON.
 */
public class GwtGsonServiceImplTest
{
	@Test
	public void roundTrip()
	{
		GwtGsonServiceImpl service = new GwtGsonServiceImpl();
		String json = service.toJson(new StockPrice("ABC", 12.5, -0.25));
		assertEquals("{\"symbol\":\"ABC\",\"price\":12.5,\"change\":-0.25}", json);
		StockPrice read = (StockPrice) service.fromJson(json, new StockPrice());
		assertEquals("ABC", read.getSymbol());
		assertEquals(12.5, read.getPrice(), 0);
		assertEquals(-0.25, read.getChange(), 0);
	}
}
