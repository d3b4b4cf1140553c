package com.lanvatix.installers.wminstaller.exception;

/**
 * An exception class that will be thrown when the installation package passed
 * to an installation task is of an unsupported type.
 */
public class UnsupportedInstallPackageTypeException extends Exception{
	
	/**
	 * Kept fixed so that serialized instances stay readable by other builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	public UnsupportedInstallPackageTypeException() {
	}

	public UnsupportedInstallPackageTypeException(String message) {
		super(message);
	}

	public UnsupportedInstallPackageTypeException(Throwable cause) {
		super(cause);
	}

	public UnsupportedInstallPackageTypeException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
