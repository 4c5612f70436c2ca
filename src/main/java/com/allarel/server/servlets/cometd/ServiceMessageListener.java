package com.allarel.server.servlets.cometd;

import java.util.HashMap;

/**
 * Told of each agent that registers on DesktopService.SERVICE_CHANNEL, with the agent's message.
 */
public interface ServiceMessageListener {
  void onReceived(HashMap<String, Object> msg);
}
