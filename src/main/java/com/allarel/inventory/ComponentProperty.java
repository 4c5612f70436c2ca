/*
 * Holds one named text value tied to a component by its ID, as a serializable bean. The ID is 0
 * and the name and value are null until set.
 */
package com.allarel.inventory;

import java.io.Serializable;

public class ComponentProperty implements Serializable {
    private long _componentID;
    private String _name;
    private String _value;

    public long getComponentID() {
        return _componentID;
    }

    public void setComponentID(long componentID) {
        _componentID = componentID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
