/*
 * Checked exception for missing user permissions, with the standard no-argument, message, cause
 * and message-plus-cause constructors.
 */
package com.lanvatix.installers.wminstaller.exception;

public class MissingUserPermissionsException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public MissingUserPermissionsException() {
	}
	
	public MissingUserPermissionsException(String message) {
		super(message);
	}
	
	public MissingUserPermissionsException(Throwable cause) {
		super(cause);
	}
	
	public MissingUserPermissionsException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
