/*
 * Applies the inherited run policy to USB devices, with a type code that picks all devices or
 * storage devices, and a restart flag.
 */
package com.allarel.web.common;

public class RestrictionUSB extends RestrictionPolicy {
	public static final int ALL_USB_DEVICE 						= 1;
	public static final int USB_STORTE_DEVICE 					= 2;
    
	/**
	 * Starts at 0, which matches neither type constant until it is set.
	 */
	private int _restrictionUSBType;
	private boolean _needRestart 								= false;
    
	
	public int getRestrictionUSBType() {
		return _restrictionUSBType;
	}

	public void setRestrictionUSBType(int restrictionUSBType) {
		_restrictionUSBType = restrictionUSBType;
	}

	
	public boolean isNeedRestart() {
		return _needRestart;
	}

	public void setNeedRestart(boolean needRestart) {
		_needRestart = needRestart;
	}
	
	
}
