package com.valdevel.appcore.shared;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A licence and the counters of its use (for example the number of accounts). Either part may be
 * null in an update.
 */
public class LicenseState implements Serializable {
	private static final long serialVersionUID = 1L;

	private License license;
	private HashMap<String, Integer> state;

	protected LicenseState() {
	}

	public LicenseState(License license, HashMap<String, Integer> state) {
		this.license = license;
		this.state = state;
	}

	public License getLicense() {
		return license;
	}

	public HashMap<String, Integer> getState() {
		return state;
	}
}
