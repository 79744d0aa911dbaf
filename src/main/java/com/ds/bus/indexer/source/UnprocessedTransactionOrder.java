package com.ds.bus.indexer.source;

import com.ds.bus.message.data.IOrder;

import javax.annotation.Nonnull;

/**
 * A wrapper class which wraps an exception swallowed by a {@link com.ds.bus.indexer.failure.IIndexingFailureStrategy}.
 */
public class UnprocessedTransactionOrder {

    /**
     * The exception which occurred.
     */
    @Nonnull
    private final Exception swallowedException;

    /**
     * The associated order of the faulted order.
     */
    @Nonnull
    private final IOrder swallowedOrder;

    /**
     * Default constructor, requires an order and its associated exception.
     * @param order the associated order of the error.
     * @param e the exception which occurred.
     */
    public UnprocessedTransactionOrder(final IOrder order, final Exception e) {
        // Nothing here checks the arguments, so callers must pass non-null values to honour the
        // @Nonnull fields.
        this.swallowedException = e;
        this.swallowedOrder = order;
    }

    public Exception getException() {
        return this.swallowedException;
    }

    public IOrder getOrder() {
        return this.swallowedOrder;
    }
}
