package com.fentenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * The keys of validation, password-reset and web-client links: what the server encodes it reads
 * back, and a key altered, made with another server's secret, or not made at all reads as "",
 * which the callers' field-count checks refuse.
 */
public class SimpleEncryptTest {
	private final SimpleEncrypt encrypt = new SimpleEncrypt(new byte[16]);

	@Test
	public void readsBackWhatItEncodedAndTheKeyIsUrlSafe() throws Exception {
		String plain = "jane@example.org\t42\t1700000000000";
		String key = encrypt.strCode(plain);
		assertEquals(key, URLEncoder.encode(key, "UTF-8"));
		assertEquals(plain, encrypt.strCode(key, "DECODE"));
		assertNotEquals(key, encrypt.strCode(plain));
	}

	@Test
	public void refusesKeysItDidNotMake() {
		String key = encrypt.strCode("admin\t0\ttrue");
		char c = key.charAt(20);
		String altered = key.substring(0, 20) + (c == 'A' ? 'B' : 'A') + key.substring(21);
		assertEquals("", encrypt.strCode(altered, "DECODE"));

		byte[] other = new byte[16];
		other[0] = 1;
		assertEquals("", new SimpleEncrypt(other).strCode(key, "DECODE"));

		assertEquals("", encrypt.strCode("admin\t0\ttrue", "DECODE"));
	}
}
