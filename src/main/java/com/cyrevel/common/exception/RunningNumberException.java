/*
 * Checked exception whose four constructors only pass message and cause on to Exception; unlike
 * DocumentException, nothing is logged when it is built.
 */
package com.cyrevel.common.exception;

public class RunningNumberException extends Exception {

	private static final long serialVersionUID = -5588057227524737554L;

	public RunningNumberException() {
		super();
	}

	public RunningNumberException(String message) {
		super(message);
	}

	public RunningNumberException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public RunningNumberException(Throwable throwable) {
		super(throwable);
	}
}
