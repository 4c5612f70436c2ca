/*
 * Ties an inherited run policy, with its disallow default, to one program name.
 */
package com.allarel.web.common;

public class RestrictionProgram extends RestrictionPolicy {
	private String _programName;

	public void setProgramName(String programName) {
		_programName = programName;
	}

	public String getProgramName() {
		return _programName;
	}
}
