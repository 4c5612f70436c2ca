/*
 * Holds the changes found for one device under a history ID: a timestamp, an all-new flag, and
 * lists of added and removed hardware components and software items. Each list is kept by
 * reference as given and is null until set, so readers must allow for null.
 */
package com.allarel.inventory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ComputerChanges implements Serializable {
    /**
     * The device and history IDs are 0 and the timestamp is null until set.
     */
    private long _deviceID;
    private long _historyID;
    private Date _timestamp;
    /**
     * A plain flag, false until set. Nothing in this class ties it to the contents of the lists.
     */
    private boolean _allNew;
    private List<Component> _addedHardware;
    private List<Component> _removedHardware;
    private List<SoftwareItem> _addedSoftware;
    private List<SoftwareItem> _removedSoftware;

    public long getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(long deviceID) {
        _deviceID = deviceID;
    }

    public long getHistoryID() {
        return _historyID;
    }

    public void setHistoryID(long historyID) {
        _historyID = historyID;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(Date timestamp) {
        _timestamp = timestamp;
    }

    public boolean isAllNew() {
        return _allNew;
    }

    public void setAllNew(boolean allNew) {
        _allNew = allNew;
    }

    public List<Component> getAddedHardware() {
        return _addedHardware;
    }

    public void setAddedHardware(List<Component> addedHardware) {
        _addedHardware = addedHardware;
    }

    public List<Component> getRemovedHardware() {
        return _removedHardware;
    }

    public void setRemovedHardware(List<Component> removedHardware) {
        _removedHardware = removedHardware;
    }

    public List<SoftwareItem> getAddedSoftware() {
        return _addedSoftware;
    }

    public void setAddedSoftware(List<SoftwareItem> addedSoftware) {
        _addedSoftware = addedSoftware;
    }

    public List<SoftwareItem> getRemovedSoftware() {
        return _removedSoftware;
    }

    public void setRemovedSoftware(List<SoftwareItem> removedSoftware) {
        _removedSoftware = removedSoftware;
    }
}
