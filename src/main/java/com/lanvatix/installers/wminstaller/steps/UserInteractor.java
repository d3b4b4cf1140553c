/*
 * User input and output used by WMInstaller; the reply from promptUser is compared
 * case-insensitively against the options passed in.
 */
package com.lanvatix.installers.wminstaller.steps;

public interface UserInteractor {

	public String promptUser(String message, String _default, String...options);
	
	boolean promptUserForConfirmation(String message, String details);
	
	boolean promptUserForConfirmation(String message);

	public void formattedOutput(String text);

	public void printMessage(String message);
	
	public void printError(String message, Throwable error);

}
