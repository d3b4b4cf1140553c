/*
 * Starts, stops, queries, deletes or reconfigures a Windows service by name, using net for start
 * and stop and sc for the rest. A stop can be given a deadline in seconds. The service state is
 * then polled once per second, and if it never reports STOPPED, java processes whose command line
 * contains the service name are killed through StopJavaProcess.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.tasks.Task;

public class WindowsService extends Task<String> {

    private String name;
    private String config;
    private boolean forceKill = false;
    /**
     * Seconds left before the forced kill. execute counts this field down in place while polling.
     */
    private int forceKillAfterTimeInSeconds;
    private Action action;

    private enum Action {
        START,
        STOP,
        QUERY,
        DELETE,
        CONFIG;
    }

    public WindowsService(String name) {
        this.name = name;
    }

    public static WindowsService name(String name) {
        return new WindowsService(name);
    }

    public WindowsService start() {
        this.action = Action.START;
        return this;
    }

    public WindowsService stop() {
        this.action = Action.STOP;
        return this;
    }

    public WindowsService killIfHangingAfter(int seconds) {
        this.forceKill = true;
        this.forceKillAfterTimeInSeconds = seconds;
        return this;
    }

    public WindowsService query() {
        this.action = Action.QUERY;
        return this;
    }

    public WindowsService delete() {
        this.action = Action.DELETE;
        return this;
    }

    /**
     * The config text is appended verbatim after the service name, so it must already be in sc
     * config syntax.
     */
    public WindowsService config(String config) {
        this.action = Action.CONFIG;
        this.config = config;
        return this;
    }

    @Override
    public String execute() throws Exception {
        if (this.action == null) {
            throw new Exception("Action is not set.");
        }
        final String windowsServiceCommand;
        switch (this.action) {
            case START:
                windowsServiceCommand = "net start " + this.name;
                break;
            case STOP:
                windowsServiceCommand = "net stop " + this.name;
                break;
            case DELETE:
                windowsServiceCommand = "sc delete " + this.name;
                break;
            case QUERY:
                windowsServiceCommand = "sc query " + this.name;
                break;
            case CONFIG:
                windowsServiceCommand = "sc config " + this.name + " " + this.config;
                break;
            default:
                throw new Exception("Unknown windows service action." + this.action);
        }

        if (this.action.equals(Action.STOP) && forceKill) {
            // Exit code 2 is accepted alongside 0, here and in the plain branch, so that result
            // comes back as output instead of an exception.
            String output = WindowsCLI.command(windowsServiceCommand).expectExitCode(2).execute();
            // Example: killIfHangingAfter(3) queries at most 3 times with a one-second sleep after
            // each miss, about 3 seconds before the kill. With 0 or a negative value the loop is
            // skipped and the kill runs at once.
            while (this.forceKillAfterTimeInSeconds > 0) {
                // findstr keeps only the STATE line. This call accepts only exit code 0, so a
                // query output with no STATE line throws instead of waiting.
                String state = WindowsCLI.command("sc query " + this.name + " | findstr STATE").execute();
                output += "\n" + state;
                if (state.toUpperCase().contains("STOPPED")) {
                    return output;
                }
                this.forceKillAfterTimeInSeconds--;
                Thread.sleep(1000);
            }
            output += "\n\tstopping " + this.name + " service timed out. Killing the service forcefully.";
            // The service name serves as the command-line filter, so the alias rewrite in
            // StopJavaProcess applies here too.
            String killResult = StopJavaProcess.mainClass(this.name).execute();
            return output + killResult; //kill result can either be a successful kill of a running process or will output "No running processes" if nothing found to kill
        } else {
            return WindowsCLI.command(windowsServiceCommand).expectExitCode(2).execute();
        }
    }
}
