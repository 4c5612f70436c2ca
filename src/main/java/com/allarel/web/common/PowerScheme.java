/*
 * Serializable power scheme: a fixed name, an id and three timeouts for the monitor, the hard disk
 * and standby.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class PowerScheme implements Serializable {

    /**
     * There is no setter for the name, so every instance reports this value.
     */
    private static final String name = "DeskTopSchemE";
    public static final int TIMEOUT_NEVER = 0;
    private String _name = name;
    /**
     * The monitor timeout starts at 20, while the hard disk and standby timeouts start at
     * TIMEOUT_NEVER, which is 0.
     */
    private int _closeMonitorTimeout = 20;
    private int _closeHardDiskTimeout = TIMEOUT_NEVER;
    private int _standByTimeout = TIMEOUT_NEVER;
    private int _id;


    public String getName() {
        return _name;
    }

    public void setCloseMonitorTimeout(int timeout) {
        _closeMonitorTimeout = timeout;
    }

    public int getCloseMonitorTimeout() {
        return _closeMonitorTimeout;
    }

    public void setCloseHardDiskTimeout(int timeout) {
        _closeHardDiskTimeout = timeout;
    }

    public int getCloseHardDiskTimeout() {
        return _closeHardDiskTimeout;
    }

    public void setStandByTimeout(int timeout) {
        _standByTimeout = timeout;
    }

    public int getStandByTimeout() {
        return _standByTimeout;
    }

    public void setID(int id) {
        _id = id;
    }

    public int getID() {
        return _id;
    }
}
