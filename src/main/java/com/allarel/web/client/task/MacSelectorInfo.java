/*
 * Carries one network adapter's id, its shown name and its device's name, and is serializable so
 * it can be sent to the picker.
 */
package com.allarel.web.client.task;

import java.io.Serializable;

/**
 * One network adapter in the wake-on-LAN picker.
 */
public class MacSelectorInfo implements Serializable {
    /**
     * This is a primitive long, so an info whose id was never set reads as 0.
     */
    private long _macID;
    private String _macName;
    private String _deviceName;

    public long getMacID() {
        return _macID;
    }

    public void setMacID(long macID) {
        _macID = macID;
    }

    public String getMacName() {
        return _macName;
    }

    public void setMacName(String macName) {
        _macName = macName;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }
}
