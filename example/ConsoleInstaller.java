/*
 * Wires three steps into an installer that prompts on failure, and each step has three parts: an
 * execute, a validate that reads the result back from disk, and a revert that undoes it. The steps
 * share the properties and XML paths built from the target folder. The later two steps only work
 * after the first has put those files there. Console turns typed lines into answers, and main
 * prints the message of anything run throws instead of letting it escape.
 */
import com.lanvatix.installers.wminstaller.WMInstaller;
import com.lanvatix.installers.wminstaller.steps.Step;
import com.lanvatix.installers.wminstaller.steps.UserInteractor;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Copy;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.Delete;
import com.lanvatix.installers.wminstaller.tasks.fileManagement.EditTextFile;
import com.lanvatix.installers.wminstaller.tasks.xml.UpdateXml;
import com.lanvatix.installers.wminstaller.utility.UserOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * A console installer: copies the folder named first into the folder named second, sets the port
 * to 9090 in its app.properties and config.xml, and asks at the console whether to retry or revert
 * a step that fails.
 */
public class ConsoleInstaller {

	/**
	 * Ignores the default and the options passed to promptUser and returns the next typed line,
	 * trimmed.
	 */
	static class Console implements UserInteractor {
		private Scanner in = new Scanner(System.in);

		public String promptUser(String message, String _default, String... options) {
			System.out.println(message);
			// hasNextLine guards against closed standard input, where nextLine would throw; the
			// empty answer then counts as no for every confirmation.
			return in.hasNextLine() ? in.nextLine().trim() : "";
		}

		public boolean promptUserForConfirmation(String message, String details) {
			// Only yes, in any letter case, confirms; y or anything else is a refusal. The details
			// go on their own line under the message.
			return promptUser(message + "\n" + details, null, "yes", "no").equalsIgnoreCase("yes");
		}

		public boolean promptUserForConfirmation(String message) {
			return promptUser(message, null, "yes", "no").equalsIgnoreCase("yes");
		}

		public void formattedOutput(String text) {
			System.out.println(text);
		}

		public void printMessage(String message) {
			System.out.println(message);
		}

		public void printError(String message, Throwable error) {
			System.out.println(message + ": " + error);
		}
	}

	/**
	 * Reads the whole file as UTF-8 text so validate can search it for the new port.
	 */
	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		String source = args[0];
		String target = args[1];
		// Both files must sit at the top level of the copied folder, or the first step's validate
		// throws.
		String properties = target + "/app.properties";
		String xml = target + "/config.xml";

		// Backups go to a sibling folder named after the target, so out gets out-backup.
		WMInstaller installer = WMInstaller.builder(UserOptions.Prompt)
				.backupDirectory(target + "-backup")
				.outputWith(new Console())
				.add(new Step() {
					public void execute() throws Exception {
						Copy.builder(source, target).execute();
					}

					public void validate() throws Exception {
						if (!new File(properties).exists() || !new File(xml).exists())
							throw new Exception("The files were not copied to " + target);
					}

					public void revert() throws Exception {
						// Reverting the copy deletes the whole target without first saving a
						// backup of it.
						Delete.builder(target).dontbackup().execute();
					}
				})
				.add(new Step() {
					public void execute() throws Exception {
						// If the file has neither port=8080 nor port=9090 already, validate throws
						// after this.
						EditTextFile.builder(properties).replaceText("port=8080", "port=9090").execute();
					}

					public void validate() throws Exception {
						if (!read(properties).contains("port=9090"))
							throw new Exception("The port was not changed in " + properties);
					}

					public void revert() throws Exception {
						EditTextFile.builder(properties).replaceText("port=9090", "port=8080").execute();
					}
				})
				.add(new Step() {
					public void execute() throws Exception {
						// Sets the text of the port element under config/server; validate then
						// looks for the exact serialized form.
						UpdateXml.file(xml).xpath("/config/server/port").value("9090").execute();
					}

					public void validate() throws Exception {
						if (!read(xml).contains("<port>9090</port>"))
							throw new Exception("The port was not changed in " + xml);
					}

					public void revert() throws Exception {
						UpdateXml.file(xml).xpath("/config/server/port").value("8080").execute();
					}
				})
				.build();

		// When the user chooses to revert, the failure arrives here as an exception; only its
		// message is printed and main returns normally.
		try {
			installer.run();
			System.out.println("Installed into " + target);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
}
