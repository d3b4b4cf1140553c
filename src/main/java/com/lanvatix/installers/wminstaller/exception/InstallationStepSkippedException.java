/*
 * Checked exception that WMInstaller throws when a Prompt-mode run ends after the user chose to
 * skip at least one step.
 */
package com.lanvatix.installers.wminstaller.exception;

public class InstallationStepSkippedException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public InstallationStepSkippedException() {
	}
	
	public InstallationStepSkippedException(String message) {
		super(message);
	}
	
	public InstallationStepSkippedException(Throwable cause) {
		super(cause);
	}
	
	public InstallationStepSkippedException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
