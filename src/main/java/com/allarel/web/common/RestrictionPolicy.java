/*
 * Holds a run or no-run action code for a restriction, and a new policy starts at DIS_ALLOW_RUN.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class RestrictionPolicy implements Serializable {
	public static final int ALLOW_RUN 							= 1;
	public static final int DIS_ALLOW_RUN 						= 2;

	private int _action 										= DIS_ALLOW_RUN;

	public int getAction() {
		return _action;
	}

	public void setAction(int action) {
		_action = action;
	}
	
	/**
	 * True only for ALLOW_RUN; any other code, including an unknown one, reads as not allowed.
	 */
	public boolean isAllowRun() {
		return (ALLOW_RUN == _action); 
	}
	
}
