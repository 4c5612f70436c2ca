package com.valdevel.appcore.client.collaboration.connection;

public enum ConnectionState {
    /**
     * Initialized connection state, before attempting to connect
     */
    INITIALIZED,
    /**
     * The connection is in progress to be established
     */
    CONNECTING,   
    /**
     * The connection is established
     */
    CONNECTED,   
    /**
     * The client is disconnected
     */
    DISCONNECTED,   
    /**
     * The connection is currently unavailable
     */
    UNAVAILABLE,   
    /**
     * The connection has failed
     */
    FAILED;
    
    /**
     * Case-insensitive match on the constant name. Unknown or null input returns null instead of
     * throwing, so callers must handle null.
     */
    public static ConnectionState fromString(String s) {
        for (ConnectionState cs : values()) {
            if (cs.toString().equalsIgnoreCase(s)) {
                return cs;
            }
        }
        return null;
    }
}
