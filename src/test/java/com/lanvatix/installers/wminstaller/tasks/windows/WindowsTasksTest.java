package com.lanvatix.installers.wminstaller.tasks.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void windowsCLIReturnsTheOutputAndChecksTheExitCode() throws Exception {
		String dir = tmp.getRoot().getCanonicalPath();
		assertEquals("a b\n", WindowsCLI.command("echo").option("a").option("b").execute());
		assertEquals(dir + "\n", WindowsCLI.command("pwd").workingDirectory(dir).execute());
		assertEquals("", WindowsCLI.command("exit 3").expectExitCode(3).execute());

		Exception ex = assertThrows(Exception.class, () -> WindowsCLI.command("echo oops; exit 4").execute());
		assertTrue(ex.getMessage().contains("error code: 4 and the output: \noops"));
	}
}
