package com.lanvatix.installers.wminstaller.tasks.fileManagement;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * To remove a file, folder or folder contents from file system.
 * 
 */
public class Delete extends FileManagementTask {

	private ArrayList<String> patterns = new ArrayList<String>();

	/**
	 * @param file
	 *            to empty or remove if have no subdirectory matching pattern.
	 * 
	 */
	public Delete(String file) {
		this.source(file);
	}

	/**
	 * @param pattern
	 *            to match for file or subdirectory to remove
	 * @return Delete delete file builder
	 */
	public Delete pattern(String pattern) {
		patterns.add(pattern);
		return this;
	}

	public static Delete builder(String file) {
		return new Delete(file);
	}

	@Override
	public Void execute() throws Exception {

		if (backupSubDirectory != null && !backupSubDirectory.isEmpty())
			backupDirectory += "/" + backupSubDirectory;

		if (!sourceFile.exists()) // No file or folder to delete
			return null;

		if (patterns.size() == 0) {

			if (!dontbackup) {
				System.out.println("Backing up file: "
						+ sourceFile.getAbsolutePath());

				Copy.builder(sourceFile.getAbsolutePath(), backupDirectory + "/"
						+ sourceFile.getName()).dontbackup().execute();
			}

			FileUtils.deleteQuietly(sourceFile);
		} else
			patterns.forEach(pattern -> backupAnddeleteMatchingPattern(
					sourceFile, pattern));

		return null;
	}

	private void backupAnddeleteMatchingPattern(File sourceFile, String pattern) {
		File[] listing = sourceFile.listFiles();
		for (File file : listing) {
			try {

				if (file.getName().contains(pattern)) {
					if (!dontbackup) {
						System.out.println("Backing up file: "
								+ file.getAbsolutePath());

						Copy.builder(file.getAbsolutePath(),
								backupDirectory + "/" + sourceFile.getName()
										+ "/" + file.getName()).dontbackup()
								.execute();
					}
					
					System.out.println(
							"Deleting file: " + file.getAbsolutePath());
					FileUtils.deleteQuietly(file);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
