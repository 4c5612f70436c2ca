/*
 * Routes CometD messages between connected agent clients. The constructor stores itself in a
 * static field and binds a handler to each channel. The static sendMessage and
 * listener-registration methods read that field, so a DesktopService must be constructed before
 * they are called. Clients post to the service channel with an action field. register tags the
 * session with an agent ID and notifies listeners, the forwarding actions republish the message to
 * the agent named in to, and return hands an agent's reply to Synchronized2AgentCallBase.
 */
package com.allarel.server.servlets.cometd;

import com.allarel.server.Synchronized2AgentCallBase;
import com.allarel.web.common.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.AbstractService;

public class DesktopService extends AbstractService {
  /**
   * Set by the constructor; every static method dereferences it, so calling one before
   * construction throws NullPointerException.
   */
  private static DesktopService _instance;
  public static final String BROADCAST_CHANNEL = "/agent/comet";

  public static final String SERVICE_CHANNEL   = "/service/irdesktop/comet";

  /**
   * Notified with the message map of each register request, in the order they were added.
   */
  private List<ServiceMessageListener> _messageListeners = new ArrayList<ServiceMessageListener>();

  /**
   * Notified when a registered session is removed, with the agent and customer IDs given at
   * registration.
   */
  private List<ClientRemovedListener>  _removeListeners  = new ArrayList<ClientRemovedListener>();

  public DesktopService(BayeuxServer bayeux) {
    super(bayeux, "irdesktop");
    _instance = this;
    // Each handler name must match a public method of this class taking a session and a message.
    addService(BROADCAST_CHANNEL, "onClientMessage");
    addService(SERVICE_CHANNEL, "onServiceMessage");
    addService("/meta/connect", "onConnect");
    addService("/meta/handshake", "onHandshake");

  }

  /**
   * Before publishing, marks each CometAgent subscriber with whether it should receive msg. With
   * toSend, only agents whose ID is in it are marked; otherwise, with notSend, every agent not in
   * it is; agents without an ID are never marked. If both sets are null, the flags from the
   * previous call remain. Example: toSend {A} with agents A and B gives true and false. Being
   * synchronized, one call's flags cannot be overwritten by another call before its publish.
   */
  public static synchronized void sendMessage(Object msg, HashSet toSend,
        HashSet notSend) {
    ServerChannel channel = _instance.getBayeux().getChannel(BROADCAST_CHANNEL);
    Collection col = channel.getSubscribers();
    Iterator it = col.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj instanceof CometAgent) {
        CometAgent c = (CometAgent) obj;
        String id = c.getAgentID();
        if (id != null) {
          if (toSend != null) {
            c.setToDeliverMessage(toSend.contains(id));
          }
          else if (notSend != null) {
            c.setToDeliverMessage(!notSend.contains(id));
          }
        }
        else
          c.setToDeliverMessage(false);
      }
    }
    // Published as the service's own session, with message id "1".
    channel.publish(_instance.getServerSession(), msg, "1");
  }

  /**
   * Bound in the constructor but does nothing, like the handshake and broadcast handlers.
   */
  public void onConnect(ServerSession session, ServerMessage message) {
  }

  public void onHandshake(ServerSession session, ServerMessage message) {
  }

  public void onClientMessage(ServerSession session, ServerMessage message) {
  }

  public void onServiceMessage(ServerSession source, ServerMessage data) {

    if (!(data instanceof Map))
      return;
    // Reads agentID, customerID and action from the data; a missing key gives null, and an unknown
    // action does nothing.
    final HashMap<String, Object> msg = (HashMap<String, Object>) data
          .getDataAsMap();
    String agentID = (String) msg.get("agentID");
    final String customerID = (String) msg.get("customerID");
    String action = (String) msg.get("action");
    if ("register".equals(action)) {

      // Only CometAgent sessions store the ID, which sendMessage later matches against its target
      // sets.
      if (source instanceof CometAgent) {
        CometAgent agent = (CometAgent) source;

        agent.setAgentID(agentID);

      }
      for (ServiceMessageListener listener : _messageListeners)
        listener.onReceived(msg);
      final String agentID_ = agentID;
      // When the session goes away, remove listeners are notified and a clientRemoved message is
      // addressed to the same agent ID; agentID is copied into a final local so the anonymous
      // class can use it.
      source.addListener(new ServerSession.RemoveListener() {
        public void removed(ServerSession serverSession, boolean timeout) {
          for (ClientRemovedListener listener : _removeListeners)
            listener.onClientRemoved(agentID_, customerID);
          HashMap msg = new HashMap();
          msg.put("action", "clientRemoved");
          msg.put("agentID", agentID_);
          HashSet<String> targets = new HashSet<String>();
          targets.add(agentID_);
          sendMessage(msg, targets, null);
        }
      });
    } else if ("cmd".equals(action)) {
      // cmd, screenshot, chat and endChat all forward the whole message unchanged to the single
      // agent whose ID is in the to field.
      String to = (String) msg.get("to");
      HashSet<String> targets = new HashSet<String>();
      targets.add(to);
      sendMessage(msg, targets, null);
    } else if ("screenshot".equals(action)) {
      String to = (String) msg.get("to");
      HashSet<String> targets = new HashSet<String>();
      targets.add(to);
      sendMessage(msg, targets, null);
    } else if ("chat".equals(action)) {
      String to = (String) msg.get("to");
      HashSet<String> targets = new HashSet<String>();
      targets.add(to);
      sendMessage(msg, targets, null);
    } else if ("endChat".equals(action)) {
      String to = (String) msg.get("to");
      HashSet<String> targets = new HashSet<String>();
      targets.add(to);
      sendMessage(msg, targets, null);
    } else if ("return".equals(action)) {
      // an agent's answer to a call that a server thread waits for
      Response response = new Response();
      // Only the value Boolean.TRUE counts as success, so a missing or string value gives false.
      response.setSuccessful(Boolean.TRUE.equals(msg.get("successful")));
      response.setMessage((String) msg.get("message"));
      response.setValue((String) msg.get("value"));
      // callID selects which waiting call receives this response.
      Synchronized2AgentCallBase.INSTANCE.returned((String) msg.get("callID"), response);
    }
  }

  public static synchronized void addServiceMessageListener(
        ServiceMessageListener listener) {
    // Appends to the list owned by the constructed instance.
    _instance._messageListeners.add(listener);
  }

  public static synchronized void addClientRemovedListener(
        ClientRemovedListener listener) {
    _instance._removeListeners.add(listener);
  }
}
