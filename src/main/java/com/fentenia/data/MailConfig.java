package com.fentenia.data;

import java.io.Serializable;

/**
 * Known server settings of one mail provider, read from the edition properties (AppGlobal
 * getGuideMails). Any of smtp, pop and imap may be missing.
 */
public class MailConfig implements Serializable {

    private String _name;
    private Mail _smtp;
    private Mail _pop;
    private Mail _imap;

    public MailConfig() {
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setSmtp(Mail smtp) {
	_smtp = smtp;
    }

    public Mail getSmtp() {
	return _smtp;
    }

    public void setPop(Mail pop) {
	_pop = pop;
    }

    public Mail getPop() {
	return _pop;
    }

    public void setImap(Mail imap) {
	_imap = imap;
    }

    public Mail getImap() {
	return _imap;
    }

    /**
     * One server of the provider.
     */
    public static class Mail implements Serializable {

	private String _name;
	private String _server;
	private int _port;
	private boolean _secure;

	public Mail() {
	}

	public void setName(String name) {
	    _name = name;
	}

	public String getName() {
	    return _name;
	}

	public void setServer(String server) {
	    _server = server;
	}

	public String getServer() {
	    return _server;
	}

	public void setPort(int port) {
	    _port = port;
	}

	public int getPort() {
	    return _port;
	}

	public void setSecure(boolean secure) {
	    _secure = secure;
	}

	public boolean isSecure() {
	    return _secure;
	}
    }
}
