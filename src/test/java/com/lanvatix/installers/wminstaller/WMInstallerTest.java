/*
 * Drives the installer with RecordingStep objects that log each call into one list. Each test then
 * compares that list with the exact order of execute, validate and revert calls expected for a
 * failure option. Answer replies to every prompt with one fixed word such as retry, revert or
 * skip, which picks what Prompt does after a failure. JUnit makes a new test instance per method,
 * so log starts empty in every test.
 */
package com.lanvatix.installers.wminstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvatix.installers.wminstaller.exception.InstallationStepSkippedException;
import com.lanvatix.installers.wminstaller.steps.Step;
import com.lanvatix.installers.wminstaller.steps.UserInteractor;
import com.lanvatix.installers.wminstaller.utility.UserOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WMInstallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all steps of a test, so one list shows how calls from several steps interleave.
	 */
	private List<String> log = new ArrayList<>();

	/** Records its calls; execute fails as many times as asked, revert when told to. */
	private class RecordingStep implements Step {
		private String name;
		/**
		 * Number of execute calls still to fail; 1 makes only the first call throw.
		 */
		private int failures;
		private boolean failRevert;
		/**
		 * Holds the last exception thrown so a test can check that the installer rethrows that
		 * very object.
		 */
		private Exception failure;

		RecordingStep(String name, int failures) {
			this.name = name;
			this.failures = failures;
		}

		public void execute() throws Exception {
			log.add(name + ".execute");
			// Post-decrement: with failures at 1 the check sees 1 and throws, leaving 0 so a retry
			// succeeds.
			if (failures-- > 0)
				throw failure = new Exception(name + " failed");
		}

		public void validate() {
			log.add(name + ".validate");
		}

		public void revert() throws Exception {
			log.add(name + ".revert");
			if (failRevert)
				throw new Exception(name + " revert failed");
		}
	}

	/** Answers every prompt with the same text. */
	private static class Answer implements UserInteractor {
		private String answer;

		Answer(String answer) {
			this.answer = answer;
		}

		public String promptUser(String message, String _default, String... options) {
			return answer;
		}

		public boolean promptUserForConfirmation(String message, String details) {
			// Every confirmation is declined.
			return false;
		}

		public boolean promptUserForConfirmation(String message) {
			return false;
		}

		public void formattedOutput(String text) {
		}

		public void printMessage(String message) {
		}

		public void printError(String message, Throwable error) {
		}
	}

	/**
	 * Steps are added in argument order, which is the order the tests expect them to run.
	 */
	private WMInstaller.WMInstallerBuilder installer(UserOptions option, String answer, Step... steps) {
		// Without an answer the installer gets no interactor.
		WMInstaller.WMInstallerBuilder builder = WMInstaller.builder(option);
		if (answer != null)
			builder.outputWith(new Answer(answer));
		for (Step step : steps)
			builder.add(step);
		return builder;
	}

	private void assertLog(String... expected) {
		assertEquals(Arrays.asList(expected), log);
	}

	@Test
	public void runsStepsInOrderAndMakesTheBackupFolder() throws Exception {
		File backup = new File(tmp.getRoot(), "backup");
		// The backup folder does not exist before this; the assertion shows building and running
		// creates it.
		installer(UserOptions.Prompt, "revert", new RecordingStep("a", 0), new RecordingStep("b", 0))
				.backupDirectory(backup.getPath()).build().run();
		assertLog("a.execute", "a.validate", "b.execute", "b.validate");
		assertTrue(backup.isDirectory());
	}

	@Test
	public void promptRetryRevertsTheStepRunsItAgainAndGoesOn() throws Exception {
		installer(UserOptions.Prompt, "retry", new RecordingStep("a", 1), new RecordingStep("b", 0)).build().run();
		// The failed attempt is reverted before the second execute, and validate runs only after
		// that execute succeeds.
		assertLog("a.execute", "a.revert", "a.execute", "a.validate", "b.execute", "b.validate");
	}

	@Test
	public void promptRevertRevertsTheFailedAndEarlierStepsNewestFirst() {
		WMInstaller installer = installer(UserOptions.Prompt, "revert", new RecordingStep("a", 0),
				new RecordingStep("b", 1), new RecordingStep("c", 0)).build();
		Exception ex = assertThrows(Exception.class, installer::run);
		assertEquals("Installation failed. Everything was reverted successfully.", ex.getMessage());
		// c never runs, and b's failed execute is not validated before b and then a are reverted.
		assertLog("a.execute", "a.validate", "b.execute", "b.revert", "a.revert");
	}

	@Test
	public void skipRetryRevertsTheStepBeforeRunningItAgain() throws Exception {
		// The answer is in upper case, and the test expects it to work all the same.
		installer(UserOptions.Prompt, "RETRY", new RecordingStep("a", 1)).allowSkip().build().run();
		assertLog("a.execute", "a.revert", "a.execute", "a.validate");
	}

	@Test
	public void skipRevertsTheStepRunsTheRestAndThrows() {
		WMInstaller installer = installer(UserOptions.Prompt, "skip", new RecordingStep("a", 1),
				new RecordingStep("b", 0)).allowSkip().build();
		assertThrows(InstallationStepSkippedException.class, installer::run);
		// The skipped step is reverted, later steps still run, and run throws only at the end.
		assertLog("a.execute", "a.revert", "b.execute", "b.validate");
	}

	@Test
	public void continueGoesOnToTheNextStep() throws Exception {
		installer(UserOptions.Continue, null, new RecordingStep("a", 1), new RecordingStep("b", 0)).build().run();
		// Continue needs no interactor: the failed step is neither validated nor reverted.
		assertLog("a.execute", "b.execute", "b.validate");
	}

	@Test
	public void stopRethrowsTheStepsExceptionRevertingNothing() {
		RecordingStep failing = new RecordingStep("a", 1);
		WMInstaller installer = installer(UserOptions.Stop, null, failing, new RecordingStep("b", 0)).build();
		Exception ex = assertThrows(Exception.class, installer::run);
		// assertSame checks that run rethrows the object from execute itself, not a wrapper.
		assertSame(failing.failure, ex);
		assertLog("a.execute");
	}

	@Test
	public void revertAllRevertsNewestFirstPastAFailingRevert() {
		RecordingStep b = new RecordingStep("b", 0);
		b.failRevert = true;
		// revertAll is called without run, yet it reverts every added step newest first, and b's
		// failing revert does not stop a's.
		installer(UserOptions.Stop, null, new RecordingStep("a", 0), b, new RecordingStep("c", 0)).build().revertAll();
		assertLog("c.revert", "b.revert", "a.revert");
	}
}
