package com.ds.bus.message.data;

/**
 * Only PUT can run without an already searchable document of the same identifier; the other three
 * all require one.
 */
public enum Operation {
    /**
     * Insert the given object.
     */
    PUT(false),
    /**
     * Delete the given object.
     */
    DELETE(true),
    /**
     * Clear the index unit identified by the given message.
     */
    CLEAR_INDEX_UNIT(true),
    /**
     * Delete entries matching the given query.
     */
    DELETE_BY_QUERY(true);

    /**
     * True if, for this operation, a document with same identifier MUST BE searchable to be
     * performed.
     */
    public final boolean requireDocumentSearchable;

    private Operation(boolean requireDocumentSearchable) {
        this.requireDocumentSearchable = requireDocumentSearchable;
    }
}
