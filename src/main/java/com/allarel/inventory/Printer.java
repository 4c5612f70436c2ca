/*
 * A printer component whose port name and status are kept as properties under PORT_NAME and the
 * inherited STATUS key.
 */
package com.allarel.inventory;

public class Printer extends Component {
    public static final String PORT_NAME = "PORT_NAME";

    public String getPortName() {
        return getString(PORT_NAME);
    }

    public void setPortName(String portName) {
        setProperty(PORT_NAME, portName);
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
