/*
 * Base class for file tasks. Subclasses call source and destination in their constructors to set
 * the two shared File fields that their execute methods read later.
 */
package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import com.lanvatix.installers.wminstaller.tasks.Task;

import java.io.File;

public abstract class FileManagementTask extends Task<Void> {

	protected File sourceFile;
	protected File destFile;

	protected FileManagementTask source(String sourceDirectory) {

		this.sourceFile = new File(sourceDirectory);

		return this;
	}

	protected FileManagementTask destination(String destinationDirectory) {

		File destFile = new File(destinationDirectory);

		// A missing destination gets its parent folders created, so a later copy, move or
		// extraction can write into it.
		if (!destFile.exists())
			destFile.getParentFile().mkdirs();

		this.destFile = destFile;

		return this;
	}

}
