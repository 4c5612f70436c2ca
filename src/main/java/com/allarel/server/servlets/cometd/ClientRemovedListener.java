package com.allarel.server.servlets.cometd;

/**
 * Told when the cometd client of a registered agent goes away.
 */
public interface ClientRemovedListener {
  void onClientRemoved(String agentID, String customerID);
}
