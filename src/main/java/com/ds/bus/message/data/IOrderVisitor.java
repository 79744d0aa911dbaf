package com.ds.bus.message.data;

import com.ds.bus.indexer.IndexingNotifier;

import java.io.IOException;

/**
 * Message visitor.
 * 
 * @param <P>
 *            Type of parameter passed to each visitor calls.
 * @param <R>
 *            Type of object returned by each visitor call.
 * 
 */
public interface IOrderVisitor<P, R> {
    /**
     * Visit the order.
     *
     * @param order
     *            The order to visit.
     * @param parameter
     *            Parameter (optional, can be null).
     * @return Visitor result.
     */
    public R visit(
            IOrder order, IndexingNotifier indexingNotifier, P parameter)
            throws IOException;

    /**
     * Visit the transaction.
     *
     * @param transaction
     *            The transaction to visit.
     * @param parameter
     *            Parameter (optional, can be null).
     * @return Visitor result.
     */
    public R visit(
            ITransaction transaction, IndexingNotifier indexingNotifier, P parameter)
            throws IOException;

    /**
     * Visit the notification.
     *
     * @param notification
     *            The notification to visit.
     * @param parameter
     *            Parameter (optional, can be null).
     * @return Visitor result.
     */
    public R visit(
            INotification notification, IndexingNotifier indexingNotifier, P parameter)
            throws IOException;
}
