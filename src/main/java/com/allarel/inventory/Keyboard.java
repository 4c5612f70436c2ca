/*
 * A keyboard component whose status and description are kept in Component's property map under the
 * shared STATUS and DESCRIPTION keys.
 */
package com.allarel.inventory;

public class Keyboard extends Component {

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }

    public String getDescription() {
        return getString(DESCRIPTION);
    }

    public void setDescription(String description) {
        setProperty(DESCRIPTION, description);
    }
}
