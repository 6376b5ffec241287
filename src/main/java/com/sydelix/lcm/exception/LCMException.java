package com.sydelix.lcm.exception;

/**
 * Thrown by the SDK when it cannot build a request, such as when no server URL is set.
 */
public class LCMException extends Exception {

	private static final long serialVersionUID = 1L;

	public LCMException(String msg) {
		super(msg);
	}
}
