/*
 * Lists three choices a user can make: continue, prompt or stop.
 */
package com.lanvatix.installers.wminstaller.utility;

public enum UserOptions {
    Continue,
    Prompt,
    Stop,
}
