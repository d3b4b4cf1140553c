/*
 * Queries, creates, stops, enables, disables, deletes or runs a named Windows scheduled task
 * through schtasks. The static name factory fixes the task, and one of the fluent action methods
 * picks what to do, with the last one called winning. execute turns that action into one or more
 * schtasks command lines and runs each through WindowsCLI in order. Their outputs are joined with
 * newlines into the returned text.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.tasks.Task;

import java.util.LinkedList;

public class WindowsScheduledTask extends Task<String> {
    private String name;
    private String command;
    /**
     * Used only by the two scheduling actions, as /mo together with frequencyUom as /sc. For
     * example, schedule(5, "MINUTE", cmd) gives /sc MINUTE /mo 5.
     */
    private int frequency;
    private String frequencyUom;
    /**
     * Null until an action method is called, and execute refuses to run in that state.
     */
    private Action action;

    private enum Action {
        QUERY,
        SCHEDULE,
        STOP,
        DISABLE,
        ENABLE,
        DELETE,
        SCHEDULENOUSER,
        RUNNOW
    }

    private WindowsScheduledTask(String taskName) {
        this.name = taskName;
    }

    public static WindowsScheduledTask name(String name) {
        return new WindowsScheduledTask(name);
    }

    public WindowsScheduledTask query() {
        action = Action.QUERY;
        return this;
    }

    public WindowsScheduledTask schedule(int frequency, String frequencyUom, String command) {
        action = Action.SCHEDULE;
        this.frequency = frequency;
        this.frequencyUom = frequencyUom;
        this.command = command;
        return this;
    }

    public WindowsScheduledTask scheduleNoUser(int frequency, String frequencyUom, String command) {
        action = Action.SCHEDULENOUSER;
        this.frequency = frequency;
        this.frequencyUom = frequencyUom;
        this.command = command;
        return this;
    }

    public WindowsScheduledTask delete() {
        action = Action.DELETE;
        return this;
    }

    public WindowsScheduledTask stop() {
        action = Action.STOP;
        return this;
    }

    public WindowsScheduledTask enable() {
        action = Action.ENABLE;
        return this;
    }

    public WindowsScheduledTask disable() {
        action = Action.DISABLE;
        return this;
    }

    public WindowsScheduledTask runNow() {
        action = Action.RUNNOW;
        return this;
    }

    @Override
    public String execute() throws Exception {
        if (action == null) {
            throw new Exception("Action is not set.");
        }

        LinkedList<String> commandsToExecute = new LinkedList<>();
        switch (action) {
            case QUERY:
                commandsToExecute.add("schtasks /query /TN \"" + name + "\"");
                break;
            case SCHEDULE:
                // The query output is discarded, and the create after || runs only when the query
                // fails. An existing task with this name is therefore left as it is, not replaced.
                // The created task runs as SYSTEM.
                commandsToExecute.add("schtasks /query /TN \"" + name + "\" >NUL 2>&1 || schtasks /ru \"SYSTEM\" /create /sc " + frequencyUom + " /mo " + frequency + " /tn \"" + name + "\" /tr \"" + command + "\" /f");
                break;
            case SCHEDULENOUSER:
                // Same guard as SCHEDULE but without /ru, so schtasks creates the task under the
                // account running this command.
                commandsToExecute.add("schtasks /query /TN \"" + name + "\" >NUL 2>&1 || schtasks /create /sc " + frequencyUom + " /mo " + frequency + " /tn \"" + name + "\" /tr \"" + command + "\" /f");
                break;
            case DELETE:
                commandsToExecute.add("schtasks /delete /tn \"" + name + "\" /f");
                break;
            case STOP:
                commandsToExecute.add("schtasks /end /TN \"" + name + "\"");
                break;
            case ENABLE:
                commandsToExecute.add("schtasks /Change /TN \"" + name + "\" /ENABLE");
                break;
            case DISABLE:
                // The running instance is ended first, and then the task is disabled.
                commandsToExecute.add("schtasks /end /TN \"" + name + "\"");
                commandsToExecute.add("schtasks /Change /tn \"" + name + "\" /DISABLE");
                break;
            case RUNNOW:
                commandsToExecute.add("schtasks /run /tn \"" + name + "\"");
                break;
            default:
                throw new Exception("Unknown task scheduler action." + action);
        }

        String commandOutput = "";
        for (String schtasksCommand : commandsToExecute) {
            System.out.println("Running command: " + schtasksCommand);
            // Exit code 1 is accepted as well as 0 for every schtasks line, so a line ending with
            // 1 does not throw.
            String currentOutput = WindowsCLI.command(schtasksCommand).expectExitCode(1).execute();
            commandOutput += (commandOutput.isEmpty() ? "" : "\n") + currentOutput;
        }

        return commandOutput;
    }
}
