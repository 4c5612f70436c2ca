/*
 * String keys naming what a search runs on: five lowercase keys for broad inventory tables, then
 * fourteen upper-case keys for single hardware kinds.
 */
package com.allarel.web.client.search;

/**
 * Search styles: the keys of the inventory tables a search runs on.
 */
public interface SearchTypes {
    String DEVICE = "device";
    String COMPUTER = "computer";
    String COMPONENT = "component";
    String SOFTWARE = "software";
    String INSTALLED_SOFTWARE = "installed_software";
    /**
     * From here on the keys are upper-case, unlike the five above, so a caller must pass them
     * exactly as written.
     */
    String PROCESSORS = "PROCESSORS";
    String MOTHERBOARD = "MOTHERBOARD";
    String BIOS = "BIOS";
    String HARDDISK = "HARDDISK";
    String CD_ROM = "CD_ROM";
    String MONITOR = "MONITOR";
    String KEYBOARD = "KEYBOARD";
    String POINTING_DEVICE = "POINTING_DEVICE";
    String NETWORK_ADAPTER = "NETWORK_ADAPTER";
    String SOUND = "SOUND";
    String VIDEO = "VIDEO";
    String SERIAL_PORT = "SERIAL_PORT";
    String USB_CONTROLLERS = "USB_CONTROLLERS";
    String USB_HUBS = "USB_HUBS";
}
