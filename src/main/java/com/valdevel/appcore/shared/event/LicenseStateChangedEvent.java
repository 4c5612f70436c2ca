/*
 * Pushes a whole LicenseState to the clients, where LicenseStatePropertyChangedEvent carries a
 * single counter.
 */
package com.valdevel.appcore.shared.event;

import com.valdevel.appcore.shared.LicenseState;

public class LicenseStateChangedEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	private LicenseState licenseState;

	/**
	 * A no-argument constructor lets GWT-RPC rebuild the event.
	 */
	protected LicenseStateChangedEvent() {
	}

	public LicenseStateChangedEvent(LicenseState licenseState) {
		this.licenseState = licenseState;
	}

	public LicenseState getLicenseState() {
		return licenseState;
	}
}
