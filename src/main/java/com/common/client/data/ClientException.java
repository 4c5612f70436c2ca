package com.common.client.data;

/**
 * An error whose message is meant for the user; the client shows the message as it is.
 */
public class ClientException extends Exception {

    public ClientException() {
    }

    public ClientException(String message) {
	super(message);
    }
}
