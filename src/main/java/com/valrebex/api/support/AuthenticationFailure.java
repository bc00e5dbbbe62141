/*
 * Exception for authentication failures, carrying the given reason and titled "Authentication
 * Failure".
 */
package com.valrebex.api.support;

public class AuthenticationFailure extends VimeoServiceError {
	private static final long serialVersionUID = 1L;

	public AuthenticationFailure(String reason) {
		super(reason);
		setTitle("Authentication Failure");
	}

}
