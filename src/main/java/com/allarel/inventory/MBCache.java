/*
 * Holds one cache on a motherboard, tied to the board by its ID, with the cache's WMI device ID,
 * installed size and several int codes. The codes are Integer rather than int, so a cache can
 * leave them null. The board ID and installed size default to 0.
 */
package com.allarel.inventory;

public class MBCache extends InventoryObject {
    private long _boardID;
    private String _WMIDeviceID;
    /**
     * Null means no value was given. Unboxing a null code to int throws NullPointerException, so
     * callers must check for null first.
     */
    private Integer _errorCorrectType;
    private long _installedSize;
    private Integer _level;
    private Integer _cacheType;
    private Integer _writePolicy;

    public long getBoardID() {
        return _boardID;
    }

    public void setBoardID(long boardID) {
        _boardID = boardID;
    }

    public String getWMIDeviceID() {
        return _WMIDeviceID;
    }

    public void setWMIDeviceID(String WMIDeviceID) {
        _WMIDeviceID = WMIDeviceID;
    }

    public Integer getErrorCorrectType() {
        return _errorCorrectType;
    }

    public void setErrorCorrectType(Integer errorCorrectType) {
        _errorCorrectType = errorCorrectType;
    }

    public long getInstalledSize() {
        return _installedSize;
    }

    public void setInstalledSize(long installedSize) {
        _installedSize = installedSize;
    }

    public Integer getLevel() {
        return _level;
    }

    public void setLevel(Integer level) {
        _level = level;
    }

    public Integer getCacheType() {
        return _cacheType;
    }

    public void setCacheType(Integer cacheType) {
        _cacheType = cacheType;
    }

    public Integer getWritePolicy() {
        return _writePolicy;
    }

    public void setWritePolicy(Integer writePolicy) {
        _writePolicy = writePolicy;
    }
}
