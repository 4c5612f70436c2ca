/*
 * A serial port component with a device ID string, a flag for binary data transfer, a maximum baud
 * rate and a status, each held as a property under a key constant.
 */
package com.allarel.inventory;

public class SerialPort extends Component {
    /**
     * The accessors are named getWMIDeviceID and setWMIDeviceID, but both read and write this
     * DEVICE_ID key.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String BINARY_DATA_TRANSFERED = "BINARY_DATA_TRANSFERED";
    public static final String MAX_BAUD_RATE = "MAX_BAUD_RATE";

    public String getWMIDeviceID() {
        return getString(DEVICE_ID);
    }

    public void setWMIDeviceID(String WMIDeviceID) {
        setProperty(DEVICE_ID, WMIDeviceID);
    }

    public boolean isBinaryDataTransfered() {
        return getBoolean(BINARY_DATA_TRANSFERED);
    }

    public void setBinaryDataTransfered(boolean binaryDataTransfered) {
        setProperty(BINARY_DATA_TRANSFERED, binaryDataTransfered);
    }

    public long getMaxBaudRate() {
        // The maximum baud rate is stored and read as a long.
        return getLong(MAX_BAUD_RATE);
    }

    public void setMaxBaudRate(long maxBaudRate) {
        setProperty(MAX_BAUD_RATE, maxBaudRate);
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
