/*
 * Serializable firewall request: an on, off or no-op action plus a list of port entries. The
 * default NO_ACTION makes both turnOnFirewall() and turnOffFirewall() false. The port list stays
 * null until setPorts is called, and the list passed in is stored as it is.
 */
package com.allarel.web.common;

import java.io.Serializable;
import java.util.List;

public class FirewallConfig implements Serializable {

    public static final int NO_ACTION = -1;
    public static final int FW_TURN_ON = 0;
    public static final int FW_TURN_OFF = 1;
    private int _action = NO_ACTION;
    private List<FWPort> _ports;

    public FirewallConfig() {
    }

    public void setAction(int action) {
        _action = action;
    }

    public int getAction() {
        return _action;
    }

    public boolean turnOnFirewall() {
        return _action == FW_TURN_ON;
    }

    public boolean turnOffFirewall() {
        return _action == FW_TURN_OFF;
    }

    public void setPorts(List<FWPort> ports) {
        _ports = ports;
    }

    public List<FWPort> getPorts() {
        return _ports;
    }
}
