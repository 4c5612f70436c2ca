package com.allarel.server.servlets.cometd;

import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.ServerSessionImpl;

/**
 * The server's session of one cometd client (an agent once it has registered). Before each
 * broadcast on DesktopService.BROADCAST_CHANNEL, DesktopService.sendMessage sets whether this
 * client is one of the addressees; a broadcast reaches the client only then.
 */
public class CometAgent extends ServerSessionImpl {
  private String _agentID;

  private volatile boolean _toDeliverMessage;

  public CometAgent(BayeuxServerImpl bayeux) {
    super(bayeux);
  }

  public String getAgentID() {
    return _agentID;
  }

  public void setAgentID(String agentID) {
    _agentID = agentID;
  }

  public void setToDeliverMessage(boolean toDeliverMessage) {
    _toDeliverMessage = toDeliverMessage;
  }

  @Override
  protected void doDeliver(ServerSession from, ServerMessage.Mutable message) {
    if (_toDeliverMessage || !DesktopService.BROADCAST_CHANNEL.equals(message.getChannel()))
      super.doDeliver(from, message);
  }
}
