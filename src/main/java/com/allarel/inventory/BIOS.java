/*
 * A BIOS component whose version, status, release date and install date are all kept in
 * Component's property map. VERSION and STATUS use the shared keys, and the two dates use this
 * class's own keys. The date getters return null when the value is missing or not a Date, because
 * getDate checks its type.
 */
package com.allarel.inventory;

import java.util.Date;

public class BIOS extends Component {
    public static final String RELEASE_DATE = "RELEASE_DATE";
    public static final String INSTALL_DATE = "INSTALL_DATE";

    public String getVersion() {
        return getString(VERSION);
    }

    public void setVersion(String version) {
        setProperty(VERSION, version);
    }

    public Date getReleaseDate() {
        return getDate(RELEASE_DATE);
    }

    public void setReleaseDate(Date releaseDate) {
        setProperty(RELEASE_DATE, releaseDate);
    }

    public Date getInstallDate() {
        return getDate(INSTALL_DATE);
    }

    public void setInstallDate(Date installDate) {
        setProperty(INSTALL_DATE, installDate);
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }
}
