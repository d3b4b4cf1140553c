/*
 * Contract for an installer unit: WMInstaller calls execute, then validate, and calls revert to
 * undo it.
 */
package com.lanvatix.installers.wminstaller.steps;

public interface Step {

	public abstract void execute() throws Exception;

	public abstract void validate() throws Exception;

	public abstract void revert() throws Exception;
}
