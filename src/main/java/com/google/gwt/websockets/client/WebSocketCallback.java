/*
 * Declares three callbacks, two without arguments and one taking a string.
 */
package com.google.gwt.websockets.client;

public interface WebSocketCallback {

  void onConnect();

  void onDisconnect();

  void onMessage(String message);

}
