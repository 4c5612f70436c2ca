package com.allarel.web.client;

import com.extjs.gxt.ui.client.data.BaseModel;

/**
 * One computer in the agent picker, as a grid row (properties deviceID, deviceName, domain).
 */
public class ComputerSelectorModel extends BaseModel {
    public long getDeviceID() {
        Long id = get("deviceID");
        return id == null ? 0 : id.longValue();
    }

    public void setDeviceID(long deviceID) {
        set("deviceID", deviceID);
    }

    public String getDeviceName() {
        return get("deviceName");
    }

    public void setDeviceName(String deviceName) {
        set("deviceName", deviceName);
    }

    public String getDomain() {
        return get("domain");
    }

    public void setDomain(String domain) {
        set("domain", domain);
    }
}
