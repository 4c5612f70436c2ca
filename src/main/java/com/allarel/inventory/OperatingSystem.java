/*
 * Holds an operating system's name and version and the ID of the device it belongs to. Each is a
 * plain field with a getter and a setter, and no value is checked.
 */
package com.allarel.inventory;

public class OperatingSystem extends InventoryObject {
    private long _deviceID;
    private String _name;
    private String _version;

    public long getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(long deviceID) {
        _deviceID = deviceID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }
}
