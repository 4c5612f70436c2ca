/*
 * Pairs an int code with a name, as a serializable bean that can be built empty or with both
 * values at once.
 */
package com.allarel.inventory;

import java.io.Serializable;

public class DeviceType implements Serializable {
    /**
     * Leaves the code at 0 and the name null for the setters to fill.
     */
    public DeviceType() {
    }

    public DeviceType(int code, String name) {
        _code = code;
        _name = name;
    }

    private int _code;
    private String _name;

    public int getCode() {
        return _code;
    }

    public void setCode(int code) {
        _code = code;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
