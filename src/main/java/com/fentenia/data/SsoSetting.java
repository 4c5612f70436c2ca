package com.fentenia.data;

import java.io.Serializable;

/**
 * Single sign-on settings of a customer: the remote login and logout pages, the secret shared
 * with them, and the IP addresses SSO requests may come from.
 */
public class SsoSetting implements Serializable {
    private boolean _enabled;
    private String _remoteLoginUrl;
    private String _remoteLogoutUrl;
    private String _sharedSecret;
    private String _ipRange;

    public SsoSetting() {
    }

    public void setEnabled(boolean enabled) {
	_enabled = enabled;
    }

    public boolean isEnabled() {
	return _enabled;
    }

    public void setRemoteLoginUrl(String url) {
	_remoteLoginUrl = url;
    }

    public String getRemoteLoginUrl() {
	return _remoteLoginUrl;
    }

    public void setRemoteLogoutUrl(String url) {
	_remoteLogoutUrl = url;
    }

    public String getRemoteLogoutUrl() {
	return _remoteLogoutUrl;
    }

    public void setSharedSecret(String secret) {
	_sharedSecret = secret;
    }

    public String getSharedSecret() {
	return _sharedSecret;
    }

    /**
     * IPv4 addresses and ranges separated by commas, semicolons or blanks, a range written
     * "first-last", e.g. "10.0.0.5, 192.168.1.0-192.168.1.255".
     */
    public void setIpRange(String ipRange) {
	_ipRange = ipRange;
    }

    public String getIpRange() {
	return _ipRange;
    }

    /**
     * Whether SSO is allowed from this address. With no range set every address is allowed;
     * otherwise the address must fall in one of the listed addresses or ranges, bounds included.
     * An address that is not IPv4, or null, is then refused.
     */
    public boolean permitted(String ip) {
	if (_ipRange == null || _ipRange.trim().length() == 0) {
	    return true;
	}
	long address = toNumber(ip);
	if (address < 0) {
	    return false;
	}
	for (String entry : _ipRange.trim().split("[,;\\s]+")) {
	    int dash = entry.indexOf('-');
	    long first = toNumber(dash < 0 ? entry : entry.substring(0, dash));
	    long last = dash < 0 ? first : toNumber(entry.substring(dash + 1));
	    if (first >= 0 && last >= 0 && address >= first && address <= last) {
		return true;
	    }
	}
	return false;
    }

    /**
     * The IPv4 address as a number, or -1 when it is not one.
     */
    private static long toNumber(String ip) {
	if (ip == null) {
	    return -1;
	}
	String[] parts = ip.trim().split("\\.", -1);
	if (parts.length != 4) {
	    return -1;
	}
	long number = 0;
	for (String part : parts) {
	    if (!part.matches("\\d{1,3}")) {
		return -1;
	    }
	    int value = Integer.parseInt(part);
	    if (value > 255) {
		return -1;
	    }
	    number = number * 256 + value;
	}
	return number;
    }
}
