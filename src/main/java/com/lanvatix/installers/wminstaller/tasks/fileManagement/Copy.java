/*
 * Copies a file or directory tree from a source path to a destination path, configured through
 * builder and an optional doNotOverwrite call before execute runs. Overwriting is the default.
 * When it is turned off, an existing destination makes execute return without copying anything.
 */
package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Copy extends FileManagementTask {

	private boolean overwrite = true;

	public Copy(String sourceDirectory, String destinationDirectory)
			throws IOException {

		this.source(sourceDirectory);
		this.destination(destinationDirectory);

	}

	public static Copy builder(String sourceDirectory, String destinationDirectory)
			throws IOException {
		return new Copy(sourceDirectory, destinationDirectory);
	}

	public Copy doNotOverwrite() {
		overwrite = false;
		return this;
	}

	@Override
	public Void execute() throws Exception {
		System.out.println("Copying the file: " + sourceFile.getAbsolutePath()
				+ " to the destination: " + destFile.getAbsolutePath());

		// Only an existing destination is skipped; a destination that does not exist yet is still
		// copied with overwrite off.
		if (!overwrite) {
			if (destFile.exists()) {
				System.out.println("Destination file \"" + destFile.getName()
						+ "\" already exist, instruction is to not overwrite.");
				return null;
			}
		}

		// A directory source is copied with its whole tree, and anything else is copied as a
		// single file.
		if (sourceFile.isDirectory())
			FileUtils.copyDirectory(sourceFile, destFile);
		else
			FileUtils.copyFile(sourceFile, destFile);

		return null;
	}

}
