package com.ds.bus.indexer.failure;

/**
 * An indexing strategy intended to manage errors detected during the indexation.
 *
 */
public interface IIndexingFailureStrategy {

    /**
     * Called when the indexing of the provided transaction failed because of the provided exception.
     * @param eventStr an event source, represented as a String.
     * @param e the exception which occurred
     */
    void onFailure(String eventStr, Exception e);
}
