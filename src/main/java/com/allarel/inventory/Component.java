package com.allarel.inventory;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * One hardware part of a device. Its properties are kept by their key names (the string constants
 * of each kind), so a value set through setProperty is read back by the kind's own getter.
 * Additional properties are the ones a user adds by hand.
 */
public class Component extends InventoryObject {
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String STATUS = "STATUS";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String VERSION = "VERSION";

    private long _deviceID;
    private String _name;
    private String _hardwareType;
    private long _count;
    private HashMap<String, Serializable> _properties = new HashMap<String, Serializable>();
    private HashMap<String, String> _additionalProperties = new HashMap<String, String>();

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

    public String getManufacturer() {
        return getString(MANUFACTURER);
    }

    public void setManufacturer(String manufacturer) {
        setProperty(MANUFACTURER, manufacturer);
    }

    public String getHardwareType() {
        return _hardwareType;
    }

    public void setHardwareType(String hardwareType) {
        _hardwareType = hardwareType;
    }

    public long getCount() {
        return _count;
    }

    public void setCount(long count) {
        _count = count;
    }

    public void setProperty(String key, Serializable value) {
        _properties.put(key, value);
    }

    public Serializable getProperty(String key) {
        return _properties.get(key);
    }

    public void setAdditionalProperty(String name, String value) {
        _additionalProperties.put(name, value);
    }

    public HashMap<String, String> getAdditionalProperties() {
        return _additionalProperties;
    }

    protected String getString(String key) {
        Object value = _properties.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A number may have been stored as text (a column read as a string): it is parsed, and a
     * missing or unreadable value gives 0.
     */
    protected long getLong(String key) {
        Object value = _properties.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected int getInt(String key) {
        return (int) getLong(key);
    }

    protected float getFloat(String key) {
        Object value = _properties.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? 0 : Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected boolean getBoolean(String key) {
        Object value = _properties.get(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && "true".equalsIgnoreCase(value.toString());
    }

    protected Date getDate(String key) {
        Object value = _properties.get(key);
        return value instanceof Date ? (Date) value : null;
    }
}
