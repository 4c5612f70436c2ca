/*
 * Pairs a computer with one software item and carries its own ID from InventoryObject. Both
 * references are null until set.
 */
package com.allarel.inventory;

import java.io.Serializable;

public class ComputerBySoftware extends InventoryObject implements Serializable {
    private Computer _computer;
    private SoftwareItem _software;

    public Computer getComputer() {
        return _computer;
    }

    public void setComputer(Computer computer) {
        _computer = computer;
    }

    public SoftwareItem getSoftware() {
        return _software;
    }

    public void setSoftware(SoftwareItem software) {
        _software = software;
    }
}
