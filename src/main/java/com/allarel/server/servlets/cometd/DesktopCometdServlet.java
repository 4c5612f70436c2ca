package com.allarel.server.servlets.cometd;

import com.allarel.server.AgentsManager;

import javax.servlet.ServletException;

import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.CometdServlet;
import org.cometd.server.ServerSessionImpl;

/**
 * The Bayeux (cometd) server of the agents: each client's session is a CometAgent, and the
 * DesktopService runs on it, with AgentsManager told of agents that come and go.
 */
public class DesktopCometdServlet extends CometdServlet {
  @Override
  protected BayeuxServerImpl newBayeuxServer() {
    return new BayeuxServerImpl() {
      @Override
      protected ServerSessionImpl newServerSession() {
        return new CometAgent(this);
      }
    };
  }

  @Override
  public void init() throws ServletException {
    super.init();
    new DesktopService(getBayeux());
    DesktopService.addServiceMessageListener(AgentsManager.INSTANCE);
    DesktopService.addClientRemovedListener(AgentsManager.INSTANCE);
  }
}
