/*
 * Records that a patch is installed on a device, with its install date. The patch is reached
 * through the CustomerPatchInfo, and equality is device ID plus patch.
 */
package com.allarel.inventory;

import java.util.Date;

public class PatchItem extends InventoryObject {
    private long _deviceID;
    private Date _installDate;
    private CustomerPatchInfo _customerPatchInfo;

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

    public CustomerPatchInfo getCustomerPatchInfo() {
        return _customerPatchInfo;
    }

    public void setCustomerPatchInfo(CustomerPatchInfo customerPatchInfo) {
        _customerPatchInfo = customerPatchInfo;
    }

    public Patch getPatch() {
        // Null when no CustomerPatchInfo is set; equals, hashCode and toString all read the patch
        // through this method.
        return _customerPatchInfo == null ? null : _customerPatchInfo.getPatch();
    }

    public boolean equals(Object o) {
        if (!(o instanceof PatchItem)) {
            return false;
        }
        PatchItem i = (PatchItem) o;
        // The install date is left out, so one patch on one device counts once in a set.
        return _deviceID == i._deviceID && Software.same(getPatch(), i.getPatch());
    }

    public int hashCode() {
        // Only the patch is hashed, so one patch on several devices shares a hash; this stays
        // consistent with equals.
        return getPatch() == null ? 0 : getPatch().hashCode();
    }

    public String toString() {
        // Empty when there is no patch; otherwise the patch's hotfix ID.
        return getPatch() == null ? "" : getPatch().getHotfixID();
    }
}
