package com.fentenia.util;

import com.common.server.Dao;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Encodes the keys put in links and tokens (validation, password reset, web-client access) so that
 * only this server can read them and nobody can forge or alter them: AES-GCM with a random key
 * made on first use and kept in the stored property "simple_encrypt.key". The result is URL-safe
 * Base64.
 */
public class SimpleEncrypt {
	static Log _logger = LogFactory.getLog(SimpleEncrypt.class);

	private static final String KEY_PROPERTY = "simple_encrypt.key";
	private static SimpleEncrypt _instance;

	private final SecretKeySpec _key;
	private final SecureRandom _random = new SecureRandom();

	SimpleEncrypt(byte[] key) {
		_key = new SecretKeySpec(key, "AES");
	}

	public static synchronized SimpleEncrypt getInstance() {
		if (_instance == null) {
			try {
				String stored = Dao.getProperty(KEY_PROPERTY);
				if (stored == null) {
					byte[] key = new byte[16];
					new SecureRandom().nextBytes(key);
					stored = Base64.getEncoder().encodeToString(key);
					Dao.setProperty(KEY_PROPERTY, stored);
				}
				_instance = new SimpleEncrypt(Base64.getDecoder().decode(stored));
			} catch (Exception e) {
				throw new IllegalStateException("No encryption key", e);
			}
		}
		return _instance;
	}

	public String strCode(String str) {
		return strCode(str, "ENCODE");
	}

	/**
	 * operation "DECODE" reads a string this class encoded and gives "" for anything else; any
	 * other operation encodes.
	 */
	public String strCode(String str, String operation) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			if ("DECODE".equals(operation)) {
				byte[] data = Base64.getUrlDecoder().decode(str);
				cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(128, data, 0, 12));
				return new String(cipher.doFinal(data, 12, data.length - 12), "UTF-8");
			}
			byte[] iv = new byte[12];
			_random.nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(str.getBytes("UTF-8"));
			byte[] data = Arrays.copyOf(iv, iv.length + sealed.length);
			System.arraycopy(sealed, 0, data, iv.length, sealed.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
		} catch (Exception e) {
			if ("DECODE".equals(operation))
				return "";
			throw new IllegalStateException(e);
		}
	}
}
