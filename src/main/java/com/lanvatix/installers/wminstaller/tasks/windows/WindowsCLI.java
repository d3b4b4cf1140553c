/*
 * Runs one command line through cmd.exe /C with stderr merged into stdout and returns the whole
 * captured text. The fluent methods fill the argument list and the set of accepted exit codes
 * before execute. When the exit code is not accepted, execute throws with the output attached.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Optional;

public class WindowsCLI extends Task<String> {
    private LinkedList<String> commandBuilder;
    /**
     * Exit code 0 is always accepted, and expectExitCode only widens the set. For example, adding
     * 1 makes both 0 and 1 succeed.
     */
    private ArrayList<Integer> expectedExitCodes;
    private Optional<String> workingDirectoryOptional = Optional.empty();

    public WindowsCLI(String command) {
        commandBuilder = new LinkedList<>();
        commandBuilder.add("cmd.exe");
        commandBuilder.add("/C");
        commandBuilder.add(command);
        expectedExitCodes = new ArrayList<>();
        expectedExitCodes.add(0);
    }

    public static WindowsCLI command(String command) {
        return new WindowsCLI(command);
    }

    /**
     * Each option becomes a separate argument after the command, in call order, so options must be
     * added before execute.
     */
    public WindowsCLI option(String option) {
        commandBuilder.add(option);
        return this;
    }

    public WindowsCLI expectExitCode(int exitCode) {
        expectedExitCodes.add(exitCode);
        return this;
    }

    public WindowsCLI workingDirectory(String workingDir) {
        workingDirectoryOptional = Optional.of(workingDir);
        return this;
    }

    @Override
    public String execute() throws Exception {
        // Appended after all options so both streams arrive on the single input stream read below.
        commandBuilder.add("2>&1");
        ProcessBuilder pb = new ProcessBuilder(commandBuilder.toArray(new String[commandBuilder.size()]));
        workingDirectoryOptional.ifPresent(workingDir -> pb.directory(new File(workingDir)));
        System.out.println("Executing the following command and parameters: " + commandBuilder.toString());
        Process process = pb.start();

        // We will need the stdout and stderr of this process merged
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(process.getInputStream()));

        StringBuilder output = new StringBuilder("");
        String line = null;
        // Output is read to end-of-stream before waitFor, so this returns only once the command
        // has closed its output. Each line gets a \n appended.
        while ((line = reader.readLine()) != null) {
            output.append(line + "\n");
        }
        reader.close();
        process.waitFor();
        int errorLevel = process.exitValue();
        process.destroy();

        if (!expectedExitCodes.contains(errorLevel)) {
            throw new Exception("Executing command: " + commandBuilder.toString() + " ended with error code: " + errorLevel + " and the output: \n" + output);

        }

        return output.toString();
    }
}
