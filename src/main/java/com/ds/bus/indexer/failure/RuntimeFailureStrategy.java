/*
 * Failure strategy that stops the caller by rethrowing the failure unchecked, keeping the event
 * text and the original cause.
 */
package com.ds.bus.indexer.failure;

/**
 * Throws a runtime exception on failure.
 */
public class RuntimeFailureStrategy implements IIndexingFailureStrategy {
   
    @Override
    public void onFailure(String eventStr, Exception e) {
        throw new RuntimeException("Failed to index the following transaction: '" + eventStr + "'", e);
    }
}
