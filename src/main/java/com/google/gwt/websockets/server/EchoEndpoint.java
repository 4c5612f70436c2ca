package com.google.gwt.websockets.server;

import javax.websocket.OnMessage;
import javax.websocket.server.ServerEndpoint;

/**
 * The example's echo endpoint: sends each text message back to its sender. The container finds it
 * by its annotation, at "echo" under the example module's base.
 */
@ServerEndpoint("/stockwatcher/echo")
public class EchoEndpoint {
  @OnMessage
  public String echo(String message) {
    return message;
  }
}
