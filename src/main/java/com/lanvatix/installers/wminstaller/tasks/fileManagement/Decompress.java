/*
 * Extracts an archive into a destination folder by passing a 7-Zip command line to a Windows
 * command helper. The constructor resolves both paths and creates the destination's parent folders
 * first.
 */
package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import com.lanvatix.wmutil.general.GeneralUtilities;

import java.io.IOException;

public class Decompress extends FileManagementTask {

	public Decompress(String sourceDirectory, String destinationDirectory)
			throws IOException {

		this.source(sourceDirectory);
		this.destination(destinationDirectory);

	}

	public static Decompress builder(String sourceDirectory,
			String destinationDirectory) throws IOException {
		return new Decompress(sourceDirectory, destinationDirectory);
	}

	@Override
	public Void execute() throws Exception {

		String path = sourceFile.getAbsolutePath();
		// A path containing spaces is wrapped in quotes so the shell keeps it as a single
		// argument.
		if (path.contains(" "))
			path = "\"" + path + "\"";

		String destination = destFile.getAbsolutePath();
		if (destination.contains(" ") && !destination.startsWith("\"")
				&& !destination.endsWith("\""))
			destination = "\"" + destination + "\"";

		// "7z x" extracts with full paths, and -o takes the folder joined to it with no space,
		// e.g. -o"C:\My Dir".
		GeneralUtilities.executeWindowsCommand("7z x " + path + " -o" + destination);

		return null;
	}

}
