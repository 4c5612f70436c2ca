package com.common.client.data;

import java.io.Serializable;

/**
 * The public web server of the installation (the site.server and site.port properties).
 */
public class Site implements Serializable {

    private String _server;
    private int _port;

    public String getServer() {
	return _server;
    }

    public void setServer(String server) {
	_server = server;
    }

    public int getPort() {
	return _port;
    }

    public void setPort(int port) {
	_port = port;
    }
}
