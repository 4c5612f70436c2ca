package com.valdevel.appcore.shared;

import java.io.Serializable;

/**
 * The licence of a domain as the licence bar shows it: the edition (service) and the expiry time in
 * milliseconds (0 or less for none).
 */
public class License implements Serializable {
	private static final long serialVersionUID = 1L;

	private String service;
	private long expires;

	protected License() {
	}

	public License(String service, long expires) {
		this.service = service;
		this.expires = expires;
	}

	public String getService() {
		return service;
	}

	public long getExpires() {
		return expires;
	}
}
