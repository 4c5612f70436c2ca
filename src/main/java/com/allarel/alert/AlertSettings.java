/*
 * Holds two flags in a serializable bean, one for hardware change alerts and one for software
 * change alerts. Both are false until set, so a new bean raises neither kind.
 */
package com.allarel.alert;

import java.io.Serializable;

/**
 * Which alerts an agent raises.
 */
public class AlertSettings implements Serializable {
    private boolean _hardwareChangesAlertEnabled;
    private boolean _softwareChangesAlertEnabled;

    public boolean isHardwareChangesAlertEnabled() {
        return _hardwareChangesAlertEnabled;
    }

    public void setHardwareChangesAlertEnabled(boolean hardwareChangesAlertEnabled) {
        _hardwareChangesAlertEnabled = hardwareChangesAlertEnabled;
    }

    public boolean isSoftwareChangesAlertEnabled() {
        return _softwareChangesAlertEnabled;
    }

    public void setSoftwareChangesAlertEnabled(boolean softwareChangesAlertEnabled) {
        _softwareChangesAlertEnabled = softwareChangesAlertEnabled;
    }
}
