/*
 * Records one software installed on a device, with its install date. The software is reached
 * through its CustomerSoftwareInfo, and identity is device ID plus software.
 */
package com.allarel.inventory;

import java.util.Date;

public class SoftwareItem extends InventoryObject {
    private long _deviceID;
    private Date _installDate;
    private CustomerSoftwareInfo _customerSoftwareInfo;

    public long getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(long deviceID) {
        _deviceID = deviceID;
    }

    public Date getInstallDate() {
        return _installDate;
    }

    public void setInstallDate(Date installDate) {
        _installDate = installDate;
    }

    public CustomerSoftwareInfo getCustomerSoftwareInfo() {
        return _customerSoftwareInfo;
    }

    public void setCustomerSoftwareInfo(CustomerSoftwareInfo customerSoftwareInfo) {
        _customerSoftwareInfo = customerSoftwareInfo;
    }

    public Software getSoftware() {
        // Null when no CustomerSoftwareInfo is set; equals and hashCode both handle that case.
        return _customerSoftwareInfo == null ? null : _customerSoftwareInfo.getSoftware();
    }

    /**
     * Two items are the same software on the same device.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SoftwareItem)) {
            return false;
        }
        SoftwareItem i = (SoftwareItem) o;
        // The install date and the customer info object are ignored, so two items on one device
        // whose software is null are equal.
        return _deviceID == i._deviceID && Software.same(getSoftware(), i.getSoftware());
    }

    public int hashCode() {
        // The software alone is hashed and the device ID is left out; this stays consistent
        // because equal items have equal software.
        return getSoftware() == null ? 0 : getSoftware().hashCode();
    }
}
