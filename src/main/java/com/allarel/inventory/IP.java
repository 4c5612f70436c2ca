/*
 * Holds one address and its mask as strings, with the ID of the adapter it belongs to. Nothing
 * here checks the format of the strings.
 */
package com.allarel.inventory;

public class IP extends InventoryObject {
    private String _ip;
    private String _mask;
    private long _adapterID;

    public String getIp() {
        return _ip;
    }

    public void setIp(String ip) {
        _ip = ip;
    }

    public String getMask() {
        return _mask;
    }

    public void setMask(String mask) {
        _mask = mask;
    }

    public long getAdapterID() {
        return _adapterID;
    }

    public void setAdapterID(long adapterID) {
        _adapterID = adapterID;
    }
}
