package com.valdevel.appcore.client;

import java.util.Map;

/**
 * The application's settings view; MainModule hands it the user's settings from the server.
 */
public interface SettingsPanel {
	void setSettings(Map<String, String> settings);
}
