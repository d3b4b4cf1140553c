/*
 * Exercises the file tasks on real files in a temporary folder: copy, move, delete with and
 * without a backup, text edits, archive extraction and XML updates. Each test writes its input
 * with write, runs one task, and checks the result with read or File.exists. Before each test an
 * installer is built only so that tasks which back up files have a backup folder inside the
 * temporary root.
 */
package com.lanvatix.installers.wminstaller.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvatix.installers.wminstaller.WMInstaller;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Copy;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Decompress;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Delete;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.EditTextFile;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Move;
import com.lanvatix.installers.wminstaller.tasks.xml.UpdateXml;
import com.lanvatix.installers.wminstaller.utility.UserOptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Temporary folder path; every task gets absolute paths built from it.
	 */
	private String root;
	private File backup;

	@Before
	public void buildInstaller() {
		root = tmp.getRoot().getPath();
		backup = new File(root, "backup");
		// Tasks read the backup folder of the installer built last.
		WMInstaller.builder(UserOptions.Stop).backupDirectory(backup.getPath()).build();
	}

	private File write(String path, String text) throws Exception {
		File file = new File(root, path);
		// Creates missing parent folders so nested paths such as src/a.txt can be written
		// directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copyCopiesAFolderAndDoNotOverwriteKeepsAnExistingFile() throws Exception {
		write("src/a.txt", "new");
		// Copying src into a dest that does not exist yet puts its files directly under dest, not
		// under dest/src.
		Copy.builder(root + "/src", root + "/dest").execute();
		assertEquals("new", read("dest/a.txt"));

		write("kept.txt", "old");
		// kept.txt already exists, so with doNotOverwrite its old content survives.
		Copy.builder(root + "/src/a.txt", root + "/kept.txt").doNotOverwrite().execute();
		assertEquals("old", read("kept.txt"));
	}

	@Test
	public void moveLeavesItAtTheDestinationOnly() throws Exception {
		write("src/a.txt", "x");
		// Here the destination names the folder itself, dest/src, and the test expects the missing
		// parent dest to be created.
		Move.builder(root + "/src", root + "/dest/src").execute();
		assertFalse(new File(root, "src").exists());
		assertEquals("x", read("dest/src/a.txt"));
	}

	@Test
	public void deleteBacksUpUnlessToldNot() throws Exception {
		write("app/a.txt", "x");
		Delete.builder(root + "/app").execute();
		assertFalse(new File(root, "app").exists());
		// The backup keeps the deleted folder's own name inside the backup folder.
		assertTrue(new File(backup, "app/a.txt").exists());

		write("b.txt", "x");
		Delete.builder(root + "/b.txt").dontbackup().execute();
		assertFalse(new File(root, "b.txt").exists());
		assertFalse(new File(backup, "b.txt").exists());
	}

	@Test
	public void deleteWithAPatternRemovesOnlyMatchingEntriesBackedUpUnderTheSubfolder() throws Exception {
		write("logs/a.log", "x");
		write("logs/b.txt", "y");
		// The pattern .log selects a.log but not b.txt, and backupUnder nests the backup in an old
		// subfolder that keeps the logs name.
		Delete.builder(root + "/logs").pattern(".log").backupUnder("old").execute();
		assertFalse(new File(root, "logs/a.log").exists());
		assertTrue(new File(root, "logs/b.txt").exists());
		assertTrue(new File(backup, "old/logs/a.log").exists());
	}

	@Test
	public void editTextFileReplacesTextOrLines() throws Exception {
		write("f.txt", "a=1\nb=1\nc=1\n");
		EditTextFile.builder(root + "/f.txt").replaceText("=1", "=2").execute();
		// The input uses \n, yet the result ends every line with \r\n, so the edit rewrites all
		// line endings.
		assertEquals("a=2\r\nb=2\r\nc=2\r\n", read("f.txt"));

		EditTextFile.builder(root + "/f.txt").replaceLine(2, "b=3").execute();
		assertEquals("a=2\r\nb=3\r\nc=2\r\n", read("f.txt"));

		// line(3) limits replaceText to the third line, so a=2 stays as it is.
		EditTextFile.builder(root + "/f.txt").line(3).replaceText("=2", "=4").execute();
		assertEquals("a=2\r\nb=3\r\nc=4\r\n", read("f.txt"));
	}

	@Test
	public void decompressUnpacksAnArchiveWith7z() throws Exception {
		write("in/a.txt", "packed");
		// Needs a 7z command on the path; it builds the archive first and must exit with 0.
		Process zip = new ProcessBuilder("7z", "a", root + "/pack.7z", root + "/in/a.txt").inheritIO().start();
		assertEquals(0, zip.waitFor());

		// The destination name contains a space and must still work.
		Decompress.builder(root + "/pack.7z", root + "/out dir").execute();
		assertEquals("packed", read("out dir/a.txt"));
	}

	@Test
	public void updateXmlSetsCreatesAndRemovesNodes() throws Exception {
		String xml = write("c.xml", "<config><port>1</port><old>x</old></config>").getPath();
		UpdateXml.file(xml).xpath("/config/port").value("2").execute();
		// Neither db nor host exists, so both elements are created.
		UpdateXml.file(xml).xpath("/config/db/host").value("here").execute();
		UpdateXml.file(xml).xpath("/config/old").value(UpdateXml.REMOVE_XML_NODE).execute();
		// Removing it again, as a second run does, finds it already gone.
		UpdateXml.file(xml).xpath("/config/old").value(UpdateXml.REMOVE_XML_NODE).execute();
		// endsWith skips whatever the writer puts before the root element, such as an XML
		// declaration.
		assertTrue(read("c.xml").endsWith("<config><port>2</port><db><host>here</host></db></config>"));
	}
}
