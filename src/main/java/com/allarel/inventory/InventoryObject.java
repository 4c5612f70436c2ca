/*
 * Base class that gives each inventory object a long ID, which is 0 until set.
 */
package com.allarel.inventory;

import java.io.Serializable;

public class InventoryObject implements Serializable {
    private long _id;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }
}
