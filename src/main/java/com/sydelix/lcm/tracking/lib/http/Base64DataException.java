/*
 * Checked I/O exception that carries only a message, for Base64 data errors.
 */
package com.sydelix.lcm.tracking.lib.http;

import java.io.IOException;

public class Base64DataException extends IOException {

	private static final long serialVersionUID = 1L;

	public Base64DataException(String msg) {
		super(msg);
	}

}
