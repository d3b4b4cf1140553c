/*
 * Adds, shows or deletes an inbound Windows firewall rule through netsh. A static factory fixes
 * the action and the rule name, and the fluent setters supply description, ports and protocol for
 * an add. execute builds the matching netsh command. Only a query returns text; add and delete
 * return null.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.tasks.Task;
import com.lanvatix.wmutil.general.GeneralUtilities;

public class WindowsFirewall extends Task<String> {

    private String ruleName;
    private String ruleDescription;
    private String ports;
    private String protocol;
    /**
     * Set once by a factory; the private constructor means every instance gets one of the three
     * actions.
     */
    private Action action;

    private enum Action {
        ADD,
        QUERY,
        DELETE;
    }

    private WindowsFirewall(String ruleName, Action action) {
        this.ruleName = ruleName;
        this.action = action;
    }

    public static WindowsFirewall addRule(String ruleName) {
        return new WindowsFirewall(ruleName, Action.ADD);
    }

    public static WindowsFirewall getRule(String ruleName) {
        return new WindowsFirewall(ruleName, Action.QUERY);
    }

    public static WindowsFirewall deleteRule(String ruleName) {
        return new WindowsFirewall(ruleName, Action.DELETE);
    }

    public WindowsFirewall description(String description) {
        this.ruleDescription = description;
        return this;
    }

    public WindowsFirewall allowPorts(String ports) {
        this.ports = ports;
        return this;
    }

    public WindowsFirewall protocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    @Override
    public String execute() throws Exception {
        if (action.equals(Action.ADD)) {
            // The add command is one string run through GeneralUtilities rather than WindowsCLI.
            // Unset description, protocol or ports are concatenated as the text null. Example:
            // allowPorts("8080,8443") with protocol("TCP") gives protocol=TCP
            // localport="8080,8443".
            String createCommand = "netsh advfirewall firewall add rule name=\"" + this.ruleName + "\" description=\"" + this.ruleDescription + "\" dir=in action=allow protocol=" + this.protocol + " localport=\"" + this.ports + "\"";
            System.out.println("Executing command: " + createCommand);
            GeneralUtilities.executeWindowsCommand(createCommand);
        } else if (action.equals(Action.QUERY)) {
            // Only exit code 0 is accepted here, so any other netsh exit code is thrown as an
            // exception carrying its output.
            return WindowsCLI.command("netsh")
                    .option("advfirewall")
                    .option("firewall")
                    .option("show")
                    .option("rule")
                    .option("name=" + this.ruleName)
                    .execute();
        } else if (action.equals(Action.DELETE)) {
            WindowsCLI.command("netsh")
                    .option("advfirewall")
                    .option("firewall")
                    .option("delete")
                    .option("rule")
                    .option("name=" + this.ruleName)
                    .execute();

        } else {
            throw new Exception("Action not supported");
        }
        return null;
    }
}
