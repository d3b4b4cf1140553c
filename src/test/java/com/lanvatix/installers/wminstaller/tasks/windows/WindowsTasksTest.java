/*
 * Covers the Windows tasks: running commands, checking admin rights, firewall rules, scheduled
 * tasks, services, stopping java processes and installing programs. Tests that need a live process
 * start this class's main in a second JVM with a unique marker argument, so a task can find and
 * stop exactly that process. Installer files are written into the temporary folder, the .exe ones
 * as executable shell scripts whose exit code decides success. Services and installed products
 * appear as files under STATE, which tests create and check directly.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvatix.installers.wminstaller.exception.FailedInstallationException;
import com.lanvatix.installers.wminstaller.exception.MissingUserPermissionsException;
import com.lanvatix.installers.wminstaller.exception.UnsupportedInstallPackageTypeException;
import com.lanvatix.installers.wminstaller.tasks.install.Install;
import com.lanvatix.installers.wminstaller.tasks.install.WMICUninstall;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsTasksTest {

	/** The folder where stubs/cmd.exe keeps the Windows state; the build sets it. */
	private static final File STATE = new File(System.getenv("WMINSTALLER_STUB_STATE"));

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Run by the tests as a java process to find and kill: it only waits. */
	public static void main(String[] marker) throws Exception {
		// Sleeps a minute, long enough for a test to find and stop it; the marker only makes its
		// command line unique.
		Thread.sleep(60000);
	}

	private Process startJava(String marker) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Finds the folder or jar this class was loaded from and uses it as the child's class
		// path.
		String classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The marker is passed as a program argument, so it shows on the child's command line.
		return new ProcessBuilder(java, "-cp", classes, getClass().getName(), marker).start();
	}

	private File file(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Marked executable so the file can be started as a program.
		file.setExecutable(true);
		return file;
	}

	@Test
	public void windowsCLIReturnsTheOutputAndChecksTheExitCode() throws Exception {
		String dir = tmp.getRoot().getCanonicalPath();
		// Options are joined to the command with single spaces, and the output keeps its trailing
		// newline.
		assertEquals("a b\n", WindowsCLI.command("echo").option("a").option("b").execute());
		assertEquals(dir + "\n", WindowsCLI.command("pwd").workingDirectory(dir).execute());
		// With expectExitCode(3) an exit of 3 counts as success, and its empty output is returned.
		assertEquals("", WindowsCLI.command("exit 3").expectExitCode(3).execute());

		Exception ex = assertThrows(Exception.class, () -> WindowsCLI.command("echo oops; exit 4").execute());
		// The message carries the exit code followed by the command's output.
		assertTrue(ex.getMessage().contains("error code: 4 and the output: \noops"));
	}

	@Test
	public void userPrivilegesPassesOnlyForAnAdmin() throws Exception {
		// Only the root user is expected to pass the admin check here.
		if ("root".equals(System.getProperty("user.name")))
			UserPrivileges.newInstance().execute();
		else
			assertThrows(MissingUserPermissionsException.class, () -> UserPrivileges.newInstance().execute());
	}

	@Test
	public void firewallRuleIsAddedShownAndDeleted() throws Exception {
		WindowsFirewall.addRule("wm test rule").description("test").allowPorts("8080").protocol("TCP").execute();
		String shown = WindowsFirewall.getRule("wm test rule").execute();
		// Passing shown as the assertion message prints the rule's output when the check fails.
		assertTrue(shown, shown.contains("localport: 8080") && shown.contains("protocol: TCP"));

		WindowsFirewall.deleteRule("wm test rule").execute();
		// Once the rule is deleted, asking for it throws.
		assertThrows(Exception.class, () -> WindowsFirewall.getRule("wm test rule").execute());
	}

	@Test
	public void scheduledTaskIsScheduledRunDisabledEnabledAndDeleted() throws Exception {
		File ran = new File(tmp.getRoot(), "ran.txt");
		// nanoTime keeps the task name unique across runs.
		String name = "wm task " + System.nanoTime();
		WindowsScheduledTask.name(name).schedule(5, "MINUTE", "echo ran > " + ran).execute();
		// An existing task is left unchanged.
		WindowsScheduledTask.name(name).schedule(1, "HOURLY", "other").execute();
		String query = WindowsScheduledTask.name(name).query().execute();
		// The query still shows the first command, so the second schedule changed nothing, and the
		// task runs as SYSTEM.
		assertTrue(query, query.contains("Task To Run: echo ran > " + ran) && query.contains("Run As User: SYSTEM"));

		WindowsScheduledTask.name(name).runNow().execute();
		// Polls up to 100 times at 100 ms, ten seconds in all, for the task to write its file.
		for (int i = 0; i < 100 && !ran.exists(); i++)
			Thread.sleep(100);
		assertTrue(ran.exists());

		WindowsScheduledTask.name(name).disable().execute();
		assertTrue(WindowsScheduledTask.name(name).query().execute().contains("Status: Disabled"));
		WindowsScheduledTask.name(name).enable().execute();
		assertTrue(WindowsScheduledTask.name(name).query().execute().contains("Status: Ready"));

		WindowsScheduledTask.name(name).delete().execute();
		// Querying a deleted task does not throw; its output starts with ERROR instead.
		assertTrue(WindowsScheduledTask.name(name).query().execute().startsWith("ERROR"));

		WindowsScheduledTask.name("wm-nouser").scheduleNoUser(1, "HOURLY", "echo").execute();
		// scheduleNoUser leaves the run-as user empty.
		assertTrue(WindowsScheduledTask.name("wm-nouser").query().execute().contains("Run As User: \n"));
		WindowsScheduledTask.name("wm-nouser").delete().execute();
	}

	@Test
	public void serviceIsStartedQueriedConfiguredStoppedAndDeleted() throws Exception {
		File service = new File(STATE, "services/wm-service");
		service.getParentFile().mkdirs();
		// The service is created as a file under STATE before any task acts on it.
		service.createNewFile();

		WindowsService.name("wm-service").start().execute();
		assertTrue(WindowsService.name("wm-service").query().execute().contains("RUNNING"));
		WindowsService.name("wm-service").config("start= auto").execute();
		// config writes its argument to a .config file next to the service file.
		assertEquals("start= auto\n", new String(Files.readAllBytes(new File(service + ".config").toPath())));
		WindowsService.name("wm-service").stop().execute();
		assertTrue(WindowsService.name("wm-service").query().execute().contains("STOPPED"));

		WindowsService.name("wm-service").delete().execute();
		// Deleting the service removes its file.
		assertFalse(service.exists());
	}

	@Test
	public void serviceStopKillsItsHangingJavaProcess() throws Exception {
		String name = "wm-hanging-" + System.nanoTime();
		new File(STATE, "services").mkdirs();
		new File(STATE, "services/" + name).createNewFile();
		// The java process gets the service name as its marker, and the test expects stopping the
		// service to end that process.
		Process java = startJava(name);
		try {
			WindowsService.name(name).start().execute();
			WindowsService.name(name).stop().killIfHangingAfter(0).execute();
			// The child must end within ten seconds of the stop, well before its own minute runs
			// out.
			assertTrue(java.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Ends the child even when an assertion failed, and deletes the service so later runs
			// start clean.
			java.destroyForcibly();
			WindowsService.name(name).delete().execute();
		}
	}

	@Test
	public void stopJavaProcessKillsOnlyMatchingProcesses() throws Exception {
		String marker = "wm-marker-" + System.nanoTime();
		Process java = startJava(marker);
		try {
			StopJavaProcess.mainClass(marker).execute();
			assertTrue(java.waitFor(10, TimeUnit.SECONDS));
			// With the process gone, a second call reports in its output that none is running
			// instead of throwing.
			assertTrue(StopJavaProcess.mainClass(marker).execute().contains("No running processes"));
		} finally {
			java.destroyForcibly();
		}
	}

	@Test
	public void installRunsAnExeAndRejectsFailuresAndOtherTypes() throws Exception {
		// The script touches a file named after itself plus .done, which proves it ran; the name
		// contains a space.
		File setup = file("my setup.exe", "#!/bin/sh\ntouch \"$0.done\"\n");
		Install.program(setup.getPath()).execute();
		assertTrue(new File(setup + ".done").exists());

		Install failing = Install.program(file("failing.exe", "#!/bin/sh\nexit 3\n").getPath());
		// Exit code 3 counts as a failed install, and a .zip is rejected as an unsupported type
		// when execute runs.
		assertThrows(FailedInstallationException.class, failing::execute);
		Install zip = Install.program(file("setup.zip", "").getPath());
		assertThrows(UnsupportedInstallPackageTypeException.class, zip::execute);
		// A missing file is rejected when the task is created, before execute is ever called.
		assertThrows(Exception.class, () -> Install.program(tmp.getRoot() + "/missing.exe"));
	}

	@Test
	public void msiInstallIsRecordedAndWMICUninstallRemovesItByName() throws Exception {
		// The msi file name without its extension becomes the recorded product name.
		Install.program(file("WmTest Product.msi", "").getPath()).execute();
		File product = new File(STATE, "products/WmTest Product");
		assertTrue(product.exists());

		// Uninstall finds the product by part of its name: WmTest matches WmTest Product.
		WMICUninstall.program("WmTest").execute();
		assertFalse(product.exists());
	}
}
