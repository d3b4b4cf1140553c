package com.lanvatix.installers.wminstaller.tasks.install;

import com.lanvatix.installers.wminstaller.tasks.Task;

import java.io.File;
import java.io.IOException;

public class Uninstall extends Task<Void> {

	private String uninstallerPath;
	private String optionalCommand = "";
	private String optionalValue = "";
	
	/**
	 * @param uninstallerPath program uninstaller EXE path
	 * @throws IOException
	 */
	public Uninstall(String uninstallerPath) throws IOException {
		
		this.uninstallerPath = uninstallerPath;

	}
	
	/**
	 * @param uninstallerPath program uninstaller EXE path
	 * @throws IOException 
	 */
	public static Uninstall builder(String uninstallerPath) throws IOException {
		return new Uninstall(uninstallerPath);
	}
	
	public Uninstall options(String optionalCommand) {
		this.optionalCommand = optionalCommand;
		return this;
	}
	
	public Uninstall optionValue(String optionalValue) {
		this.optionalValue = optionalValue;
		return this;
	}
	
	@Override
	public Void execute() throws Exception {

		System.out.println("Uninstalling "+uninstallerPath);
		
		
		if (runProcess("\""+uninstallerPath+"\"", optionalCommand, optionalValue) != 0)
			throw new Exception("Failed to uninstall: " + uninstallerPath);
		
		waitUntilRemoved();
		
		return null;
	}
	
	private void waitUntilRemoved() throws InterruptedException {
		while(new File(uninstallerPath).exists()) {
			Thread.sleep(1000);
		}
	}

	private int runProcess(String...command) throws Exception {
		// Run a command as prescribed in an exec command.
		// It returns the error level exit code. 0 = successful, 1 or
		// any non-zero = error
		Process process = Runtime.getRuntime().exec(command);
		process.waitFor();
		int errorLevel = process.exitValue();
		process.destroy();
		return errorLevel;
	}

}
