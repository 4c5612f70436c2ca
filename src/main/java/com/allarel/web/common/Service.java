/*
 * Describes a service to act on: its name, display name and description, an action code (start or
 * stop) and a start-mode code (auto, manual or disabled).
 */
package com.allarel.web.common;

import java.io.Serializable;

public class Service implements Serializable {
	public static final int ACTION_START 					= 0;
	public static final int ACTION_STOP 					= 1;
	
	public static final int START_MODE_AUTO 				= 0;
	public static final int START_MODE_MANUAL 				= 1;
	public static final int START_MODE_DISABLED 			= 2;
	
	/**
	 * -1 matches neither action constant, so an unset action can be told apart from ACTION_START
	 * at 0.
	 */
	private int _action 									= -1;
	/**
	 * Likewise -1 marks a start mode never set, distinct from START_MODE_AUTO at 0.
	 */
	private int _startMode 									= -1;
	private String _name;
	private String _displayName;
	private String _description;
	
	
	public void setAction(int action) {
		_action = action;
	}
	public int getAction() {
		return _action;
	}
	
	
	public void setStartMode(int type) {
		_startMode = type;
	}
	public int getStartMode() {
		return _startMode;
	}
	
	
	public void setName(String name) {
		_name = name;
	}
	public String getName() {
		return _name;
	}
	
	
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
	public String getDisplayName() {
		return _displayName;
	}
	
	
	public void setDescription(String description) {
		_description = description;
	}
	public String getDescription() {
		return _description;
	}
	
	
}
