/*
 * A sound component exposing only its status, under the inherited STATUS key.
 */
package com.allarel.inventory;

public class Sound extends Component {

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
