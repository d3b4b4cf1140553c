/*
 * Uninstalls each installed product whose name starts with the given text by running a wmic
 * product query through WindowsCLI and returning that command's result.
 */
package com.lanvatix.installers.wminstaller.tasks.install;

import com.lanvatix.installers.wminstaller.tasks.Task;
import com.lanvatix.installers.wminstaller.tasks.windows.WindowsCLI;

public class WMICUninstall extends Task<String> {

	private String programName;

	private WMICUninstall(String name) {
		programName = name;
	}

	public static WMICUninstall program(String name) {
		return new WMICUninstall(name);
	}

	@Override
	public String execute() throws Exception {
		// The % in the LIKE pattern makes "Foo" also match "Foo Tools". programName is inserted
		// into the quoted query exactly as given.
		return WindowsCLI.command("wmic product where \"name like '" + programName + "%'\" call uninstall").execute();
	}

}
