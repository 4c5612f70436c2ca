package com.common.client.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The edition of the installation and its edition properties (edition.properties plus the
 * licence and trial properties the server adds, such as "licensed", "expired" and "binding").
 */
public class AppEdition implements Serializable {

    public enum Edition {
	MSP, STANDARD
    }

    private Edition _edition;
    private Map<String, String> _properties = new HashMap<String, String>();

    public Edition getEdition() {
	return _edition;
    }

    public void setEdition(Edition edition) {
	_edition = edition;
    }

    public boolean isMsp() {
	return _edition == Edition.MSP;
    }

    public boolean isStandard() {
	return _edition == Edition.STANDARD;
    }

    public Map<String, String> getProperties() {
	return _properties;
    }

    public void setProperties(Map<String, String> properties) {
	_properties = properties;
    }
}
