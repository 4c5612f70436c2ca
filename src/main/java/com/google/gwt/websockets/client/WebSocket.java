package com.google.gwt.websockets.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The browser's WebSocket (GWT has none): a text connection to a ws:// URL that reports its
 * opening, its closing and each message to a WebSocketCallback.
 */
public class WebSocket {
  private final WebSocketCallback callback;
  private JavaScriptObject socket;

  public WebSocket(WebSocketCallback callback) {
    this.callback = callback;
  }

  public native void connect(String url) /*-{
    var callback = this.@com.google.gwt.websockets.client.WebSocket::callback;
    var socket = new $wnd.WebSocket(url);
    socket.onopen = $entry(function() {
      callback.@com.google.gwt.websockets.client.WebSocketCallback::onConnect()();
    });
    socket.onclose = $entry(function() {
      callback.@com.google.gwt.websockets.client.WebSocketCallback::onDisconnect()();
    });
    socket.onmessage = $entry(function(event) {
      callback.@com.google.gwt.websockets.client.WebSocketCallback::onMessage(Ljava/lang/String;)(event.data);
    });
    this.@com.google.gwt.websockets.client.WebSocket::socket = socket;
  }-*/;

  public native void send(String message) /*-{
    this.@com.google.gwt.websockets.client.WebSocket::socket.send(message);
  }-*/;

  public native void close() /*-{
    this.@com.google.gwt.websockets.client.WebSocket::socket.close();
  }-*/;
}
