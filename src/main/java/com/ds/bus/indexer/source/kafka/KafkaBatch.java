package com.ds.bus.indexer.source.kafka;

import java.util.List;

/**
 * The messages that one poll of the source gives, with the push session id they were read under.
 */
public class KafkaBatch<T> {

	private final String sessionId;
	private final List<T> messages;

	/**
	 * Keeps the list reference as given, so later changes to it are seen here.
	 */
	public KafkaBatch(String sessionId, List<T> messages) {
		this.sessionId = sessionId;
		this.messages = messages;
	}

	public String getSessionId() {
		return sessionId;
	}

	public List<T> getMessages() {
		return messages;
	}
}
