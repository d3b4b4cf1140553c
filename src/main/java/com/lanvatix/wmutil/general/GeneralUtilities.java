package com.lanvatix.wmutil.general;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class GeneralUtilities {

	/**
	 * Runs the command through "cmd.exe /C", prints its merged output and throws when it exits
	 * with a code other than 0.
	 */
	public static void executeWindowsCommand(String command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/C", command);
		pb.redirectErrorStream(true);
		Process process = pb.start();

		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			System.out.println(line);
		}
		reader.close();

		int errorLevel = process.waitFor();
		if (errorLevel != 0) {
			throw new Exception("Command: " + command + " ended with exit code: " + errorLevel);
		}
	}
}
