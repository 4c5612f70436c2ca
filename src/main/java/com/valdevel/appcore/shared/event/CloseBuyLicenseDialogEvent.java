package com.valdevel.appcore.shared.event;

/**
 * Tells the clients to close the market window the licence bar opened.
 */
public class CloseBuyLicenseDialogEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;
}
