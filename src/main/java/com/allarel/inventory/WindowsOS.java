package com.allarel.inventory;

/**
 * Windows-specific details added to OperatingSystem. Every field is a string and stays null until
 * it is set.
 */
public class WindowsOS extends OperatingSystem {
    private String _servicePack;
    private String _cdKey;
    private String _registeredUser;
    private String _serialNumber;
    private String _buildNumber;
    private String _buildType;

    public String getServicePack() {
        return _servicePack;
    }

    public void setServicePack(String servicePack) {
        _servicePack = servicePack;
    }

    /**
     * The accessor pair is spelled CDKey, which is the name any property lookup by accessor name
     * will use.
     */
    public String getCDKey() {
        return _cdKey;
    }

    public void setCDKey(String cdKey) {
        this._cdKey = cdKey;
    }

    public String getRegisteredUser() {
        return _registeredUser;
    }

    public void setRegisteredUser(String registeredUser) {
        _registeredUser = registeredUser;
    }

    public String getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        _serialNumber = serialNumber;
    }

    public String getBuildNumber() {
        return _buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        _buildNumber = buildNumber;
    }

    public String getBuildType() {
        return _buildType;
    }

    public void setBuildType(String buildType) {
        _buildType = buildType;
    }
}
