package com.valdevel.appcore.shared.event;

/**
 * One counter of the licence state changed, for example the number of accounts.
 */
public class LicenseStatePropertyChangedEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	private String property;
	private int value;

	protected LicenseStatePropertyChangedEvent() {
	}

	public LicenseStatePropertyChangedEvent(String property, int value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public int getValue() {
		return value;
	}
}
