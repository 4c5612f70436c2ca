/*
 * Identifies a software product by name, version and manufacturer, compared field by field. It
 * also provides the null-tolerant comparison that Patch, PatchItem and SoftwareItem use in their
 * equals.
 */
package com.allarel.inventory;

public class Software extends InventoryObject {
    private String _name;
    private String _version;
    private String _manufacturer;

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

    public String getManufacturer() {
        return _manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        _manufacturer = manufacturer;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Software)) {
            return false;
        }
        Software s = (Software) o;
        // Equal only when all three fields match, with two nulls counted as a match.
        return same(_name, s._name) && same(_version, s._version) && same(_manufacturer, s._manufacturer);
    }

    public int hashCode() {
        // Hashes the name alone; objects equal on all three fields share a name, so this stays
        // consistent with equals.
        return _name == null ? 0 : _name.hashCode();
    }

    /**
     * True when both are null or a.equals(b) holds.
     */
    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
