/*
 * Stops running java.exe processes whose command line contains a given text. execute lists java
 * processes with their command line and process id, filters the list with findstr, takes a pid
 * from each matching line and force-kills it with taskkill, collecting all outputs into one
 * report.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.tasks.Task;

public class StopJavaProcess extends Task<String> {
    private String findCommand = "wmic process where \"name = 'java.exe'\" get processid, commandline | findstr \"%s\"";
    private String killCommand = "taskkill /pid %s /f";
    private String processClassName;

    public StopJavaProcess(String processClassName) {
        this.processClassName = processClassName;
    }

    public static StopJavaProcess mainClass(String processClassName) {
        return new StopJavaProcess(processClassName);
    }

    @Override
    public String execute() throws Exception {
        // A case-insensitive alias is swapped for the org.jboss.as prefix, so the findstr filter
        // searches for that text instead.
        if (processClassName != null && processClassName.equalsIgnoreCase("wildfly")) {
            processClassName = "org.jboss.as";
        }
        String output = String.format("Killing java process %s", processClassName);
        // findstr exits with 1 when no line matches. That code is accepted, so no match gives
        // empty output rather than an exception.
        String pidStr = WindowsCLI.command(String.format(findCommand, processClassName)).expectExitCode(1).execute();

        if (pidStr != null && !pidStr.trim().isEmpty()) {
            String[] lines = pidStr.split("\n");
            for (String line : lines) {
                String[] split = line.split(" ");
                String pid = "0";
                // Takes the last non-blank space-separated token as the pid, e.g. "java -cp
                // app.jar  4312" yields 4312. A line with no such token keeps "0" and is skipped.
                for (int i = split.length; i > 0; i--) {
                    if (!split[i - 1].trim().isEmpty()) {
                        pid = split[i - 1].trim();
                        break;
                    }
                }
                if (!pid.equals("0")) {
                    output += "\n" + WindowsCLI.command(String.format(killCommand, pid)).expectExitCode(128).execute();
                }
            }

            return output;
        }

        return output + "\nNo running processes, nothing to stop.";
    }

}
