/*
 * Base class for fluent installer tasks that carry backup settings and return a T from execute().
 * backupDirectory is copied from WMInstaller.backupDirectory when the task is constructed, so
 * setBackupDirectory changes only this task.
 */
package com.lanvatix.installers.wminstaller.tasks;

import com.lanvatix.installers.wminstaller.WMInstaller;

public abstract class Task<T> {

	protected boolean dontbackup = false;
	
	protected String backupDirectory = WMInstaller.backupDirectory;
	
	protected String backupSubDirectory;
	
	public abstract T execute() throws Exception;

	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}
	
	public Task<T> dontbackup() {
		this.dontbackup = true;
		return this;
	}
	
	public Task<T> backupUnder(String backupSubDirectory){
		this.backupSubDirectory = backupSubDirectory;
		return this;
	}
}
