package com.fentenia.data;

import com.common.client.data.SMTPSettings;

import java.io.Serializable;

/**
 * An incoming support mail account (POP3 or IMAP) with the SMTP settings used to answer from
 * it. A mailbox is identified by its address: MailChecker keeps the boxes being checked in a
 * set, and each check loads the box again, so equal addresses must be equal boxes.
 */
public class MailBox implements Serializable {

    private String _email;
    private String _protocol;
    private String _server;
    private int _port;
    private boolean _secure;
    private String _folder;
    private String _username;
    private String _password;
    private SMTPSettings _smtpSettings;

    public MailBox() {
    }

    public void setEmail(String email) {
	_email = email;
    }

    public String getEmail() {
	return _email;
    }

    public void setProtocol(String protocol) {
	_protocol = protocol;
    }

    public String getProtocol() {
	return _protocol;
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

    public void setFolder(String folder) {
	_folder = folder;
    }

    public String getFolder() {
	return _folder;
    }

    public void setUsername(String username) {
	_username = username;
    }

    public String getUsername() {
	return _username;
    }

    public void setPassword(String password) {
	_password = password;
    }

    public String getPassword() {
	return _password;
    }

    public void setSmtpSettings(SMTPSettings smtpSettings) {
	_smtpSettings = smtpSettings;
    }

    public SMTPSettings getSmtpSettings() {
	return _smtpSettings;
    }

    @Override
    public boolean equals(Object obj) {
	if (!(obj instanceof MailBox))
	    return false;
	String email = ((MailBox) obj)._email;
	return _email == null ? email == null : _email.equals(email);
    }

    @Override
    public int hashCode() {
	return _email == null ? 0 : _email.hashCode();
    }

    @Override
    public String toString() {
	return _email + " (" + _protocol + " " + _server + ":" + _port + ")";
    }
}
