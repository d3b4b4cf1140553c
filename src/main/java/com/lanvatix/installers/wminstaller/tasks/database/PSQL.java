/*
 * Builds PostgreSQL command lines for one database action and passes each one to
 * GeneralUtilities.executeWindowsCommand. The factories and fluent setters fill in fields, and the
 * last action method called sets action, which execute() reads. An action method has to be called
 * first, because a null action throws NullPointerException at the backup check. RUNSCRIPT and
 * RESTORE first dump the database into the backup directory unless dontbackup() was called.
 */
package com.lanvatix.installers.wminstaller.tasks.database;

import com.lanvatix.installers.wminstaller.tasks.Task;
import com.lanvatix.wmutil.general.GeneralUtilities;

import java.io.File;
import java.util.LinkedList;

/**
 * Helper class to interact with a PostgreSQL database.
 */
public class PSQL extends Task<String> {

	private String databaseName;
	/**
	 * Used only by the RUNSCRIPT, RUNSCRIPTNODB and QUERY commands; every other command connects
	 * as postgres.
	 */
	private String userName = "postgres";
	private String[] scripts;
	private String dumpLocation;
	private String query;
	private String newName;

	private enum Action {
		DUMP, RESTORE, RUNSCRIPT, RUNSCRIPTNODB, DROP, QUERY, RENAME
	}
	private Action action;

	private PSQL() {
	}

	private PSQL(String name) {
		this.databaseName = name;
	}

	public static PSQL database(String name) {
		return new PSQL(name);
	}
	
	public static PSQL runScript(String script) {
		PSQL psql = new PSQL();
		return psql.script(script);
	}

	public PSQL user(String userName) {
		this.userName = userName;
		return this;
	}

	public PSQL renameTo(String newName) {
		this.newName = newName;
		this.action = Action.RENAME;
		return this;
	}

	public PSQL dropDatabase() {
		action = Action.DROP;
		return this;
	}

	public PSQL script(String script) {
		script = sanitizeSpaces(script);
		this.scripts = new String[] { script };

		// Decided at call time from the name given to database(), so a PSQL made by runScript gets
		// RUNSCRIPTNODB.
		if (databaseName == null) {
			action = Action.RUNSCRIPTNODB;
		} else {
			action = Action.RUNSCRIPT;
		}

		return this;
	}

	public PSQL query(String query) {
		this.query = query;
		action = Action.QUERY;
		return this;
	}

	public PSQL scripts(String[] scripts) {
		for (int i = 0; i < scripts.length; i++) {
			// Rewrites the caller's array in place and always chooses RUNSCRIPT, even when no
			// database name is set.
			scripts[i] = sanitizeSpaces(scripts[i]);
		}
		this.scripts = scripts;
		action = Action.RUNSCRIPT;
		return this;
	}

	public PSQL dumpTo(String dumpLocation) {
		this.dumpLocation = sanitizeSpaces(dumpLocation);
		action = Action.DUMP;
		return this;
	}
	
	public PSQL restoreDump(String dumpLocation) {
		this.dumpLocation = sanitizeSpaces(dumpLocation);
		action = Action.RESTORE;
		return this;
	}

	private String sanitizeSpaces(String toSanitize) {
		// C:/my dir/a.sql gets wrapped in double quotes; a path with no space, or one that starts
		// or ends with a quote, is left as it is, and null throws NullPointerException.
		if (toSanitize.contains(" ") && !toSanitize.startsWith("\"") && !toSanitize.endsWith("\"")) {
			toSanitize = "\"" + toSanitize + "\"";
		}
		
		return toSanitize;
	}

	
	@Override
	public String execute() throws Exception {

		if(backupSubDirectory != null && !backupSubDirectory.isEmpty()) {
			// Changes the field itself, so C:/bk with sub directory db becomes C:/bk/db.
			backupDirectory = backupDirectory+ "/" + backupSubDirectory;
		}
		
		LinkedList<String> commandsToExecute = new LinkedList<String>();
		
		// backup
		if((action.equals(Action.RUNSCRIPT) || action.equals(Action.RESTORE)) && !dontbackup) {
			// For database shop and directory C:/bk this gives pg_dump -U postgres --create shop >
			// "C:/bk/shop_<millis>.sql", so backups taken at different times get different file
			// names.
			commandsToExecute.add("pg_dump -U postgres --create " + databaseName + " > \"" + backupDirectory + "/"+databaseName+"_" + System.currentTimeMillis() + ".sql\"");
		}
		
		// actual operation
		switch (action) {
		case RUNSCRIPT:
			for (int i = 0; i < scripts.length; i++) {
				commandsToExecute.add("psql -U " + userName + " -d " + databaseName + " -f " + scripts[i]);
			}
			break;
		case RUNSCRIPTNODB:
			commandsToExecute.add("psql -U " + userName + " -f " + scripts[0]);
			break;
		case QUERY:
			commandsToExecute.add("psql -U " + userName + " -d " + databaseName + " -c \"" + query + "\"");
			break;
		case DUMP:
			commandsToExecute.add("pg_dump -U postgres --create " + databaseName + " > " + dumpLocation);
			break;
		case RENAME:
			// Connections are blocked and other sessions ended first, because PostgreSQL will not
			// rename or drop a database that still has connections.
			commandsToExecute.add("psql -U postgres -c \"REVOKE CONNECT ON DATABASE " + databaseName + " FROM public\"");
			commandsToExecute.add("psql -U postgres -c \"SELECT pg_terminate_backend(pg_stat_activity.pid) FROM pg_stat_activity WHERE pg_stat_activity.datname = '" + databaseName
							+ "' AND pid <> pg_backend_pid()\"");
			commandsToExecute.add("psql -U postgres -c \"ALTER DATABASE " + databaseName + " RENAME TO " + newName + "\"");
			break;
		case DROP:
			commandsToExecute.add("psql -U postgres -c \"REVOKE CONNECT ON DATABASE " + databaseName + " FROM public\"");
			commandsToExecute.add("psql -U postgres -c \"SELECT pg_terminate_backend(pg_stat_activity.pid) FROM pg_stat_activity WHERE pg_stat_activity.datname = '" + databaseName
									+ "' AND pid <> pg_backend_pid()\"");
			commandsToExecute.add("psql -U postgres -c \"DROP DATABASE " + databaseName + "\"");
			break;
		case RESTORE:
			// Quotes added by sanitizeSpaces are stripped for the existence check; if the file is
			// missing, no restore commands are added, but the backup above still runs.
			if(dumpLocation != null && new File(dumpLocation.replace("\"", "")).exists()) {
				commandsToExecute.add("psql -x -v ON_ERROR_STOP=1 -U postgres -c \"DROP DATABASE " + databaseName + "\"");
				commandsToExecute.add("psql -U postgres -f " + dumpLocation );
			}
			break;
		// Every Action constant has its own case, so this line is reached only if a constant is
		// added without one.
		default:
			throw new Exception("Unknown task scheduler action." + action);
		}
		
		// Commands run one at a time in list order, so the backup is taken before the script or
		// restore runs.
		for(String command:commandsToExecute) {
			System.out.println("Executing command: "+command);
			GeneralUtilities.executeWindowsCommand(command);
		}
			
		return null;
	}
}
