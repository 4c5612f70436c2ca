/*
 * A motherboard component whose version, product and serial number are kept in Component's
 * property map. Its caches and slots are separate lists held by reference. Those two lists are
 * null until set, and nothing in this class creates them.
 */
package com.allarel.inventory;

import java.util.List;

public class Motherboard extends Component {
    /**
     * The key strings double as property names, so the value stored by setProduct is what
     * getProperty("PRODUCT") returns.
     */
    public static final String PRODUCT = "PRODUCT";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    private List<MBCache> _caches;
    private List<MBSlot> _slots;

    public List<MBCache> getCaches() {
        return _caches;
    }

    public void setCaches(List<MBCache> caches) {
        _caches = caches;
    }

    public List<MBSlot> getSlots() {
        return _slots;
    }

    public void setSlots(List<MBSlot> slots) {
        _slots = slots;
    }

    public String getVersion() {
        return getString(VERSION);
    }

    public void setVersion(String version) {
        setProperty(VERSION, version);
    }

    public String getProduct() {
        return getString(PRODUCT);
    }

    public void setProduct(String product) {
        setProperty(PRODUCT, product);
    }

    public String getSerialNumber() {
        return getString(SERIAL_NUMBER);
    }

    public void setSerialNumber(String serialNumber) {
        setProperty(SERIAL_NUMBER, serialNumber);
    }
}
