/*
 * A pointing device component. Its button count, handedness, interface, pointing type and status
 * are kept as Component properties under the string keys declared here, so each accessor is a
 * single keyed read or write with the matching typed getter.
 */
package com.allarel.inventory;

public class PointingDevice extends Component {
    /**
     * Each key's value is its own name; changing one changes the key under which that property is
     * stored and read.
     */
    public static final String NUMBER_OF_BUTTONS = "NUMBER_OF_BUTTONS";
    public static final String HANDEDNESS = "HANDEDNESS";
    public static final String DEVICE_INTERFACE = "DEVICE_INTERFACE";
    public static final String POINTING_TYPE = "POINTING_TYPE";

    public int getNumberOfButtons() {
        return getInt(NUMBER_OF_BUTTONS);
    }

    public void setNumberOfButtons(int numberOfButtons) {
        setProperty(NUMBER_OF_BUTTONS, numberOfButtons);
    }

    public String getHandedness() {
        return getString(HANDEDNESS);
    }

    public void setHandedness(String handedness) {
        setProperty(HANDEDNESS, handedness);
    }

    public String getDeviceInterface() {
        return getString(DEVICE_INTERFACE);
    }

    public void setDeviceInterface(String deviceInterface) {
        setProperty(DEVICE_INTERFACE, deviceInterface);
    }

    public String getPointingType() {
        return getString(POINTING_TYPE);
    }

    public void setPointingType(String pointingType) {
        setProperty(POINTING_TYPE, pointingType);
    }

    /**
     * STATUS is not declared here but comes from a supertype, and the other component classes use
     * the same key.
     */
    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
