/*
 * Base for inventory devices. It holds a name, a manufacturer, the owning customer's ID, a device
 * type, a scan time, a manual flag, a list of IP strings and a map of extra named properties. The
 * IP list and the type are null until set, while the property map always exists.
 */
package com.allarel.inventory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A device of a customer: a scanned computer or one entered by hand (manual), whose details are
 * then its additional properties.
 */
public class Device extends InventoryObject {
    private String _name;
    private String _manufacturer;
    private long _customerID;
    private DeviceType _type;
    private Date _scanTime;
    private boolean _manual;
    private List<String> _ip;
    /**
     * Setting a name again replaces its value. getAdditionalProperties returns this live map, so
     * callers can change it directly.
     */
    private HashMap<String, String> _additionalProperties = new HashMap<String, String>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getManufacturer() {
        return _manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        _manufacturer = manufacturer;
    }

    public long getCustomerID() {
        return _customerID;
    }

    public void setCustomerID(long customerID) {
        _customerID = customerID;
    }

    public DeviceType getType() {
        return _type;
    }

    public void setType(DeviceType type) {
        _type = type;
    }

    public Date getScanTime() {
        return _scanTime;
    }

    public void setScanTime(Date scanTime) {
        _scanTime = scanTime;
    }

    public boolean isManual() {
        return _manual;
    }

    /**
     * The flag is only stored here. Nothing in this class changes the meaning of the other fields
     * when it is true.
     */
    public void setManual(boolean manual) {
        _manual = manual;
    }

    public List<String> getIp() {
        return _ip;
    }

    public void setIp(List<String> ip) {
        _ip = ip;
    }

    public void setAdditionalProperty(String name, String value) {
        _additionalProperties.put(name, value);
    }

    public HashMap<String, String> getAdditionalProperties() {
        return _additionalProperties;
    }
}
