package com.common.client.data;

import java.io.Serializable;

import com.extjs.gxt.ui.client.data.BeanModelTag;

/**
 * An outgoing mail server (a row of fm_smtp_t). The settings of customer 0 are the global ones
 * that the whole installation shares.
 */
public class SMTPSettings implements Serializable, BeanModelTag {

    private long _id;
    private long _customerID;
    private String _host;
    private int _port;
    private String _username;
    private String _password;
    private String _from;
    private boolean _secure;
    private boolean _startTLS;

    public long getId() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public boolean isGlobal() {
	return _customerID == 0;
    }

    public String getHost() {
	return _host;
    }

    public void setHost(String host) {
	_host = host;
    }

    public int getPort() {
	return _port;
    }

    public void setPort(int port) {
	_port = port;
    }

    public String getUsername() {
	return _username;
    }

    public void setUsername(String username) {
	_username = username;
    }

    public String getPassword() {
	return _password;
    }

    public void setPassword(String password) {
	_password = password;
    }

    public String getFrom() {
	return _from;
    }

    public void setFrom(String from) {
	_from = from;
    }

    /**
     * @return whether the connection is SSL from the start
     */
    public boolean isSecure() {
	return _secure;
    }

    public void setSecure(boolean secure) {
	_secure = secure;
    }

    /**
     * @return whether STARTTLS is asked for on a connection that is not SSL
     */
    public boolean isStartTLS() {
	return _startTLS;
    }

    public void setStartTLS(boolean startTLS) {
	_startTLS = startTLS;
    }
}
