/*
 * Checks each PSQL task against a live local database server. The before method drops any of the
 * three test databases left behind and creates wm_psql_test afresh; the after method drops them
 * all again. Helpers open JDBC connections as postgres to set up state and read single values
 * back, such as a table's row count. Tasks that back up a database before changing it write their
 * dumps into the temporary backup folder, which backups lists.
 */
package com.lanvatix.installers.wminstaller.tasks.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvatix.installers.wminstaller.WMInstaller;
import com.lanvatix.installers.wminstaller.utility.UserOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the local PostgreSQL server, which lets postgres in without a password (see the
 * README).
 */
public class PSQLTest {

	private static final String DB = "wm_psql_test";
	/**
	 * Every database a test may create, so cleanup also catches the renamed and the newly made
	 * one.
	 */
	private static final String[] DATABASES = { DB, "wm_psql_renamed", "wm_psql_made" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File backup;

	@Before
	public void freshDatabase() throws Exception {
		// Dropping first clears databases left by a run that ended before its after method.
		dropDatabases();
		execute("postgres", "CREATE DATABASE " + DB);
		backup = new File(tmp.getRoot(), "backup");
		// Tasks read the backup folder of the installer built last.
		WMInstaller.builder(UserOptions.Stop).backupDirectory(backup.getPath()).build();
	}

	@After
	public void dropDatabases() throws Exception {
		// IF EXISTS lets this succeed when a test already dropped or renamed the database.
		for (String db : DATABASES)
			execute("postgres", "DROP DATABASE IF EXISTS " + db);
	}

	private static Connection connect(String db) throws Exception {
		// Connects on the default port as postgres with an empty password.
		return DriverManager.getConnection("jdbc:postgresql://localhost/" + db, "postgres", "");
	}

	private static void execute(String db, String sql) throws Exception {
		try (Connection c = connect(db)) {
			c.createStatement().execute(sql);
		}
	}

	private static String value(String db, String sql, String... params) throws Exception {
		try (Connection c = connect(db); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setString(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			// Returns only the first column of the first row, or null when there is no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static boolean exists(String db) throws Exception {
		// Bound as a parameter so the name is compared exactly as a string.
		return value("postgres", "SELECT datname FROM pg_database WHERE datname = ?", db) != null;
	}

	private static String rows(String table) throws Exception {
		return value(DB, "SELECT count(*) FROM " + table);
	}

	private String script(String name, String sql) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sql.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private String[] backups() {
		String[] names = backup.list();
		// File.list returns null when the folder does not exist yet, which is read here as no
		// backups.
		return names == null ? new String[0] : names;
	}

	@Test
	public void scriptRunsAfterABackupDumpUnlessToldNot() throws Exception {
		PSQL.database(DB).script(script("a.sql", "CREATE TABLE t (id serial); INSERT INTO t DEFAULT VALUES;")).execute();
		assertEquals("1", rows("t"));
		assertEquals(1, backups().length);
		// The dump is named after the database, an underscore and a number, ending in .sql; the
		// actual name is the failure message.
		assertTrue(backups()[0], backups()[0].matches(DB + "_\\d+\\.sql"));

		PSQL.database(DB).script(script("b.sql", "INSERT INTO t DEFAULT VALUES;")).dontbackup().execute();
		assertEquals("2", rows("t"));
		// With dontbackup no second dump appears.
		assertEquals(1, backups().length);
	}

	@Test
	public void scriptsRunsEachScriptInOrder() throws Exception {
		// The folder name has a space, and 2.sql depends on the table that 1.sql creates.
		PSQL.database(DB).scripts(new String[] { script("my scripts/1.sql", "CREATE TABLE t (id serial);"),
				script("my scripts/2.sql", "INSERT INTO t DEFAULT VALUES;") }).execute();
		assertEquals("1", rows("t"));
	}

	@Test
	public void runScriptRunsWithoutADatabase() throws Exception {
		// No database is named, yet the script runs and can create one.
		PSQL.runScript(script("make.sql", "CREATE DATABASE wm_psql_made;")).execute();
		assertTrue(exists("wm_psql_made"));
	}

	@Test
	public void queryRunsInTheDatabase() throws Exception {
		PSQL.database(DB).query("CREATE TABLE q (id int)").execute();
		// A count of 0 shows that the table exists in that database.
		assertEquals("0", rows("q"));
	}

	@Test
	public void restoreDumpRecreatesTheDatabaseFromADump() throws Exception {
		execute(DB, "CREATE TABLE t (id serial)");
		String dump = tmp.getRoot() + "/dump dir/wm.sql";
		new File(dump).getParentFile().mkdirs();
		PSQL.database(DB).dumpTo(dump).execute();
		assertTrue(new File(dump).length() > 0);

		execute(DB, "INSERT INTO t DEFAULT VALUES");
		PSQL.database(DB).restoreDump(dump).execute();
		// Restoring removes the row inserted after the dump, and one backup dump is still taken
		// first.
		assertEquals("0", rows("t"));
		assertEquals(1, backups().length);
	}

	@Test
	public void renameToRenamesTheDatabase() throws Exception {
		PSQL.database(DB).renameTo("wm_psql_renamed").execute();
		assertFalse(exists(DB));
		assertTrue(exists("wm_psql_renamed"));
	}

	@Test
	public void dropDatabaseDropsIt() throws Exception {
		PSQL.database(DB).dropDatabase().execute();
		assertFalse(exists(DB));
	}

	@Test
	public void aFailingPsqlThrows() {
		// A database that does not exist makes the task throw.
		assertThrows(Exception.class, () -> PSQL.database("wm_psql_missing").query("SELECT 1").execute());
	}
}
