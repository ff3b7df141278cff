/*
 * The base exception here; as an IOException, it fits I/O throws clauses.
 */
package com.telnonix.ants;

import java.io.IOException;

public class AntsException extends IOException {

	private static final long serialVersionUID = 1L;

	public AntsException() {
		super();
	}

	public AntsException(String string) {
		super(string);
	}
}
