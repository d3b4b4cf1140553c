/*
 * Checks whether the current Windows session has administrator rights and fails the task when it
 * does not. isAdmin runs net session, logs its first output line and treats exit code 0 as admin.
 * execute throws MissingUserPermissionsException otherwise.
 */
package com.lanvatix.installers.wminstaller.tasks.windows;

import com.lanvatix.installers.wminstaller.exception.MissingUserPermissionsException;
import com.lanvatix.installers.wminstaller.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserPrivileges extends Task<Void> {

    public static UserPrivileges newInstance() {
        return new UserPrivileges();
    }

    @Override
    public Void execute() throws MissingUserPermissionsException, Exception {
        if (!isAdmin()) {
            throw new MissingUserPermissionsException();
        }
        return null;
    }

    public static boolean isAdmin() throws Exception {
        // Only the exit code decides the result. stdout is redirected to nul, so the line logged
        // below usually carries nothing.
        Process p = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/C", "net session >nul"});
        p.waitFor();

        int errorLevel = p.exitValue();

        System.out.println("Detecting session privileges");

        BufferedReader reader =
                new BufferedReader(new InputStreamReader(p.getInputStream()));
        System.out.println(reader.readLine());
        reader.close();
        p.destroy();

        if (errorLevel == 0) {
            System.out.println("Session seems to have admin privileges");
            return true;
        } else {
            System.out.println("Session seems NOT to have admin privileges");
            return false;
        }
    }

}
