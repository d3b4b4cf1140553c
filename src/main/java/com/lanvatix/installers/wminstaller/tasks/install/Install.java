/*
 * Installs a Windows .exe or .msi package by building a START command line and running it through
 * cmd.exe until it finishes. The constructor rejects a path that does not exist, and options sets
 * extra arguments that are appended to the command. Execute chooses the command form from the
 * extension and turns a non-zero exit code into FailedInstallationException.
 */
package com.lanvatix.installers.wminstaller.tasks.install;

import com.lanvatix.installers.wminstaller.exception.FailedInstallationException;
import com.lanvatix.installers.wminstaller.exception.UnsupportedInstallPackageTypeException;
import com.lanvatix.installers.wminstaller.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Install extends Task<Void> {

	protected static final String EXE_EXTENSION = ".exe";
	protected static final String MSI_EXTENSION = ".msi";
	protected String packageName;
	protected String optionalCommand = "";
	protected HashMap<String, String> envVariables;

	public Install(String packageName) throws Exception {
		if (!new File(packageName).exists())
			throw new Exception(
					"Installer package " + packageName + " does not exist.");

		this.packageName = packageName;
		this.envVariables = new HashMap<String, String>();
	}

	public static Install program(String packageName) throws Exception {
		return new Install(packageName);
	}

	public Install env(String environment_variable_name,
			String environment_variable_value) {
		this.envVariables.put(environment_variable_name,
				environment_variable_value);
		return this;
	}

	public Install options(String optionalCommand) {
		this.optionalCommand = optionalCommand;
		return this;
	}

	/**
	 * Going through cmd.exe /C makes START, a shell built-in, available. waitFor blocks until the
	 * shell exits, and its exit code is returned.
	 */
	protected int runProcess(String command) throws Exception {
		// Run a command as prescribed in an exec command.
		// It returns the error level exit code. 0 = successful, 1 or
		// any non-zero = error
		System.out.println("Running command " + command);
		// For Windows to get it to work
		Process process = Runtime.getRuntime()
				.exec(new String[] { "cmd.exe", "/C", command });
		process.waitFor();
		int errorLevel = process.exitValue();
		process.destroy();
		return errorLevel;
	}

	/**
	 * Runs the command directly, without cmd.exe, and returns only the first line of standard
	 * output, or null if there is none.
	 */
	protected String runProcessReturnOutput(String command) throws Exception {
		Process process = Runtime.getRuntime().exec(new String[] { command });
		process.waitFor();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream()));
		String output = reader.readLine();
		process.destroy();
		return output;
	}

	@Override
	public Void execute() throws Exception {

		System.out.println("Installing package: " + packageName);
		// After quoting, packageName holds the quoted form, which is the form used in the command
		// and in the failure message.
		if (this.packageName.contains(" "))
			this.packageName = "\"" + this.packageName + "\"";

		String command = "";

		// An .exe matches anywhere in the name, ignoring case, e.g. C:\Setup.EXE, and START /wait
		// holds until the installer exits. An .msi must end with the extension once the quotes are
		// removed, and it runs through MSIEXEC /i with /qn for a silent install with no UI. Any
		// other name throws UnsupportedInstallPackageTypeException.
		if (packageName.toLowerCase().contains(EXE_EXTENSION.toLowerCase()))
			// The empty title keeps START from taking a quoted path as the window title.
			command = "START \"\" /wait " + packageName + " " + optionalCommand;

		else if (packageName.replace("\"", "").toLowerCase()
				.endsWith(MSI_EXTENSION.toLowerCase()))

			command = "START /wait MSIEXEC /i " + packageName + " /qn "
					+ optionalCommand;

		else
			throw new UnsupportedInstallPackageTypeException();

		// Any non-zero exit code, such as 1, raises FailedInstallationException; only 0 counts as
		// success.
		int result = runProcess(command);

		if (result != 0)
			throw new FailedInstallationException(
					"Failed to install: " + packageName);
		
		return null;
	}

}
