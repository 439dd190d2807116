package com.brilara.exception;

/**
 * Thrown when a network operation is asked for while the device has no connection.
 */
public class DeviceNotOnlineException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Device not online";

	/**
	 * Creates the exception with the default message.
	 */
	public DeviceNotOnlineException() {
		super(DEFAULT_MESSAGE);
	}

	/**
	 * Creates the exception with the given message.
	 */
	public DeviceNotOnlineException(String message) {
		super(message);
	}
}
