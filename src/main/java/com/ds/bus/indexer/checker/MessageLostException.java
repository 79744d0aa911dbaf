/*
 * Checked exception that MessageLostChecker.check throws when an increment equal to the current
 * offset arrives again.
 */
package com.ds.bus.indexer.checker;

public class MessageLostException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageLostException(String message) {
		super(message);
	}
}
