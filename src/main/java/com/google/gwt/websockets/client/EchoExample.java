/*
 * Builds a page with a text box, a Send button and a log, then opens a WebSocket to the "echo"
 * path under the module's base URL. This object is also the socket's callback, so the socket
 * reports back to it. On connect it logs and sends a greeting. Each message that arrives is
 * appended to the log, and a close is logged too.
 */
package com.google.gwt.websockets.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The example's WebSocket part: connects to the echo endpoint, sends a greeting on connect and
 * whatever is typed, and lists what comes back.
 */
public class EchoExample implements EntryPoint, WebSocketCallback {
  /**
   * Passing this makes onConnect, onDisconnect and onMessage receive the socket's events; nothing
   * opens until connect is called in onModuleLoad.
   */
  private final WebSocket socket = new WebSocket(this);
  private final VerticalPanel log = new VerticalPanel();

  public void onModuleLoad() {
    final TextBox message = new TextBox();
    HorizontalPanel row = new HorizontalPanel();
    row.add(message);
    row.add(new Button("Send", new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Sends the box's current text unchanged, including an empty string.
        socket.send(message.getText());
      }
    }));
    VerticalPanel panel = new VerticalPanel();
    panel.add(new Label("WebSocket echo"));
    panel.add(row);
    panel.add(log);
    RootPanel.get().add(panel);
    socket.connect(GWT.getModuleBaseURL().replaceFirst("^http", "ws") + "echo");
  }

  public void onConnect() {
    log.add(new Label("connected"));
    // The greeting's echo comes back through onMessage as "echo: Hello, echo".
    socket.send("Hello, echo");
  }

  public void onDisconnect() {
    log.add(new Label("disconnected"));
  }

  public void onMessage(String message) {
    log.add(new Label("echo: " + message));
  }
}
