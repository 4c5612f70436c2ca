/*
 * Serializable firewall port entry holding a port number, a protocol (the TCP or UDP constants), a
 * name, aliases, a description and a block or unblock action. Two entries count as equal when
 * protocol and port match.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class FWPort implements Serializable {

    public static final int ACTION_BLOCK = 0;
    public static final int ACTION_UNBLOCK = 1;
    /**
     * -1 is neither ACTION_BLOCK nor ACTION_UNBLOCK, so both blocked() and unblocked() return
     * false until setAction is called.
     */
    protected int _action = -1;

    public void setAction(int action) {
        _action = action;
    }

    public int getAction() {
        return _action;
    }

    public boolean blocked() {
        return _action == ACTION_BLOCK;
    }

    public boolean unblocked() {
        return _action == ACTION_UNBLOCK;
    }

    public static final String TCP = "TCP";
    public static final String UDP = "UDP";
    /**
     * Stays -1 until setPort is called.
     */
    private int _port = -1;
    private String _name;
    private String _aliases;
    private String _protocal = null;
    private String _portDescription;

    public FWPort() {
    }


    public void setPort(int port) {
        _port = port;
    }

    public int getPort() {
        return _port;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setAliases(String aliases) {
        _aliases = aliases;
    }

    public String getAliases() {
        return _aliases;
    }

    public void setPortDescription(String desc) {
        _portDescription = desc;
    }

    public String getPortDescription() {
        return _portDescription;
    }

    public void setProtocal(String type) {
        _protocal = type;
    }

    public String getProtocal() {
        return _protocal;
    }


    /**
     * Name, aliases, description and action are ignored: TCP 80 equals TCP 80 whatever the names,
     * but not UDP 80.
     */
    public boolean equals(Object o) {
        if (o instanceof FWPort) {
            FWPort port = (FWPort) o;
            if (this.getProtocal().equals(port.getProtocal()) &&
                    this.getPort() == port.getPort()) {
                return true;
            }
        }
        return false;
    }
}
