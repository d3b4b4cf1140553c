/*
 * Checked exception for a failed installation, offering the standard no-argument, message, cause
 * and message-plus-cause constructors.
 */
package com.lanvatix.installers.wminstaller.exception;

public class FailedInstallationException extends Exception {

	private static final long serialVersionUID = 1L;

	public FailedInstallationException() {
	}

	public FailedInstallationException(String message) {
		super(message);
	}

	public FailedInstallationException(Throwable cause) {
		super(cause);
	}

	public FailedInstallationException(String message, Throwable cause) {
		super(message, cause);
	}

}
