/*
 * Runs an ordered list of Step objects, executing and then validating each one, and picks the
 * failure handling from the UserOptions mode. Prompt asks the user through a UserInteractor to
 * retry, skip or revert, Continue logs the failure and goes on, and any other mode rethrows. Retry
 * and skip recurse into runFrom with a new start index, and the userSkippedAStep flag is shared
 * across those nested calls. The nested builder collects steps and settings, and the constructor
 * stores the backup directory in a static field that each Task reads when it is created.
 */
package com.lanvatix.installers.wminstaller;

import com.lanvatix.installers.wminstaller.exception.InstallationStepSkippedException;
import com.lanvatix.installers.wminstaller.steps.Step;
import com.lanvatix.installers.wminstaller.steps.UserInteractor;
import com.lanvatix.installers.wminstaller.utility.UserOptions;

import java.io.File;
import java.util.LinkedList;

/**
 * Main installer class which executes the installation steps, validates them
 * and handles any exceptions that are thrown.
 */
public class WMInstaller {

	private static final String RETRY_REVERT_PROMPT = "Installation failed. Would you like to retry the current step? or would you like to revert the installation? [retry/revert]";

	private static final String RETRY_SKIP_PROMPT = "Installation failed. Would you like to retry the current step? or would you like to skip it for now and proceed with the installation? [retry/skip]";

	private LinkedList<Step> steps;

	private UserOptions option;

	/**
	 * Static so that Task field initializers can copy it, which means a Task created before
	 * build() runs sees the previous value.
	 */
	public static String backupDirectory;

	private UserInteractor out;

	private boolean allowSkipStep = false;

	/**
	 * Set on any skip and kept across the recursive runFrom calls, so a skip in a nested call
	 * still ends the run with InstallationStepSkippedException.
	 */
	private boolean userSkippedAStep = false;

	private WMInstaller(LinkedList<Step> steps, UserOptions option, String _backupDirectory, boolean allowSkip, UserInteractor out) {
		this.steps = steps;
		this.option = option;
		this.allowSkipStep = allowSkip;
		this.out = out;
		backupDirectory = _backupDirectory;
		if (backupDirectory != null) {
			File backupDir = new File(backupDirectory);
			if (!backupDir.exists()) {
				// mkdir creates only the last path element and does not create missing parents.
				backupDir.mkdir();
			}
		}
	}

	public void run() throws Exception {
		runFrom(0);
	}

	private void runFrom(int startingIndex) throws Exception {

		for (int i = startingIndex; i < steps.size(); i++) {
			Step step = steps.get(i);
			try {
				step.execute();
				// A validate failure is handled the same way as an execute failure.
				step.validate();
			}

			catch (Exception ex) {

				System.out.println("Failed to execute step with name: " + steps.get(i).getClass().getName());

				if (option.equals(UserOptions.Prompt)) {

					ex.printStackTrace();

					if (allowSkipStep) {
						// If out is null the condition is false, so Prompt mode without an
						// interactor skips the step instead of retrying it.
						if (out != null && out.promptUser(RETRY_SKIP_PROMPT, null, "retry",
								"skip").equalsIgnoreCase("retry")) {
							out.printMessage("Retrying...");
							step.revert();
							// The nested call runs the rest of the list, so this loop has to stop
							// afterwards at the return below.
							runFrom(i);
						} else {
							userSkippedAStep = true;
							if (out != null) {
								out.printMessage("Skipping...");
							}
							step.revert();
							if(i+1 < steps.size()) {
								runFrom(i + 1);
							}
						}
					}

					else {
						if (out != null && out.promptUser(RETRY_REVERT_PROMPT, null, "retry",
								"revert").equalsIgnoreCase("retry")) {
							out.printMessage("Retrying...");
							// Undo the partial step here too, as in the skip mode.
							step.revert();
							runFrom(i);
						}

						else {
							if (out != null) {
								out.printMessage("Reverting...");
							}
							// Undoes the failed step i and every earlier step, newest first.
							revertFrom(i);
							throw new Exception("Installation failed. Everything was reverted successfully.", ex);
						}
					}
					
					if(userSkippedAStep) {
						throw new InstallationStepSkippedException("Installation steps completed with one or more steps skipped.");
					}
					
					return;
				}

				else if (option.equals(UserOptions.Continue)) {
					if (out != null) {
						out.printMessage("Installer is configured not to halt on failure, continuing to the next step.");
					}
					ex.printStackTrace();

				}

				else {
					if (out != null) {
						out.printMessage("Installer is configured to stop on a failure.");
					}
					throw ex;
				}

			}
		}
	}

	public void revertAll() {
		revertFrom(steps.size() - 1);
	}

	private void revertFrom(int startingIndex) {
		// A failing revert is logged and the loop goes on to earlier steps; an empty list gives
		// index -1 and no iterations.
		for (int i = startingIndex; i >= 0; i--) {
			try {
				steps.get(i).revert();
			} catch (Exception ex) {
				System.out.println("Failed to revert step: " + steps.get(i).getClass().getName());
				ex.printStackTrace();
			}
		}
	}

	public static WMInstallerBuilder builder(UserOptions option) {
		return new WMInstallerBuilder(option);
	}

	public static class WMInstallerBuilder {

		private LinkedList<Step> steps;

		private UserOptions option;

		private String backupDirectory;

		private UserInteractor out;

		private boolean allowSkipStep = false;

		public WMInstallerBuilder(UserOptions option) {
			this.option = option;
			steps = new LinkedList<Step>();
		}

		public WMInstallerBuilder add(Step step) {
			steps.add(step);
			return this;
		}

		public WMInstallerBuilder outputWith(UserInteractor out) {
			this.out = out;
			return this;
		}

		public WMInstallerBuilder allowSkip() {
			this.allowSkipStep = true;
			return this;
		}

		public WMInstallerBuilder backupDirectory(String backupDirectory) {
			this.backupDirectory = backupDirectory;
			return this;
		}

		public WMInstaller build() {
			return new WMInstaller(steps, option, backupDirectory, allowSkipStep, out);
		}
	}

}
