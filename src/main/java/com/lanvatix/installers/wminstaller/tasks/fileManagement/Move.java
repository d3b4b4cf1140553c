/*
 * Moves a file or directory from a source path to a destination path. The destination's parent
 * folders are created when the task is built.
 */
package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Move extends FileManagementTask {

	public Move(String sourceDirectory, String destinationDirectory)
			throws IOException {

		this.source(sourceDirectory);
		this.destination(destinationDirectory);
		
	}

	public static Move builder(String sourceDirectory,
			String destinationDirectory) throws IOException {
		return new Move(sourceDirectory, destinationDirectory);
	}

		@Override
		public Void execute() throws Exception {

			// Directories and plain files need separate FileUtils calls, and both report failure,
			// such as an existing destination, by throwing rather than returning.
			if(sourceFile.isDirectory()) FileUtils.moveDirectory(sourceFile, destFile);
			else FileUtils.moveFile(sourceFile, destFile);

		return null;
	}

}
