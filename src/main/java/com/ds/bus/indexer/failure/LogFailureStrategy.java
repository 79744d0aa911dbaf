/*
 * Failure strategy that only logs the failed event, so processing goes on.
 */
package com.ds.bus.indexer.failure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the document in error.
 */
public class LogFailureStrategy implements IIndexingFailureStrategy {


	public static final Logger LOGGER = LoggerFactory.getLogger(LogFailureStrategy.class);

	@Override
	public void onFailure(String eventStr, Exception e) {

		// The exception is the trailing argument, so SLF4J prints its stack trace.
		LOGGER.error("Failed to index the following transaction: '{}'", eventStr, e);

	}

}
