/*
 * An AntsException subtype with no fields, built with or without a message.
 */
package com.telnonix.ants;

public class TodoException extends AntsException {

	private static final long serialVersionUID = 1L;

	public TodoException() {
		super();
	}

	public TodoException(String string) {
		super(string);
	}

}
