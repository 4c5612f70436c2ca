package com.valdevel.appcore.shared;

/**
 * Thrown by a service when the user's access token is no longer valid.
 */
public class TokenInvalidException extends Exception {
	private static final long serialVersionUID = 1L;

	public TokenInvalidException() {
	}
}
