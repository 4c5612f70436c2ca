/*
 * A monitor component whose type, height, width and status all live in Component's property map.
 * Type, height and width use this class's own keys, and status uses the shared STATUS key.
 */
package com.allarel.inventory;

public class Monitor extends Component {
    public static final String MONITOR_TYPE = "MONITOR_TYPE";
    public static final String HEIGHT = "HEIGHT";
    public static final String WIDTH = "WIDTH";

    public String getMonitorType() {
        return getString(MONITOR_TYPE);
    }

    public void setMonitorType(String monitorType) {
        setProperty(MONITOR_TYPE, monitorType);
    }

    public int getHeight() {
        return getInt(HEIGHT);
    }

    /**
     * The int is stored boxed as an Integer. getInt reads it back through getLong, which also
     * parses text, so a missing or unreadable height reads 0.
     */
    public void setHeight(int height) {
        setProperty(HEIGHT, height);
    }

    public int getWidth() {
        return getInt(WIDTH);
    }

    public void setWidth(int width) {
        setProperty(WIDTH, width);
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
