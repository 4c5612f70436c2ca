package com.valdevel.appcore.client;

/**
 * Stands for a failure the server reported as a passing error page: the call may be tried again.
 */
public class TemporaryException extends Exception {
	private static final long serialVersionUID = 1L;
}
