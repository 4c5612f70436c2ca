/*
 * Checks that TimedCache.get returns a value only while its absolute expiry time, in epoch
 * milliseconds, lies ahead. An entry due a minute from now is found, while one that expired a
 * millisecond ago and a key never put both give null.
 */
package com.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimedCacheTest
{
	@Test
	public void valuesAreKeptUntilTheyExpire()
	{
		TimedCache<String> cache = new TimedCache<String>();
		long now = System.currentTimeMillis();
		cache.put("nonce1", "nonce1", now + 60000);
		cache.put("nonce2", "nonce2", now - 1);
		assertEquals("nonce1", cache.get("nonce1"));
		assertNull(cache.get("nonce2"));
		assertNull(cache.get("nonce3"));
	}
}
