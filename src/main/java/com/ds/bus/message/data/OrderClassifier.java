/*
 * Sorts visited messages into four lists: put orders, delete orders, transactions and
 * notifications. Visiting a transaction records it and then visits each of its orders through this
 * same classifier, so the transaction's PUT and DELETE orders also land in the order lists. The
 * getters return read-only views of the live lists, so those views reflect later visits, and the
 * lists have no synchronization.
 */
package com.ds.bus.message.data;

import com.ds.bus.indexer.IndexingNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class OrderClassifier implements IOrderVisitor<Void, Void> {

    private final List<IOrder> putOrders = new ArrayList<>();
    private final List<IOrder> deleteOrders = new ArrayList<>();

    private final List<ITransaction> transactions = new ArrayList<>();
    private final List<INotification> notifications = new ArrayList<>();

    public List<IOrder> getDeleteOrders() {
        return Collections.unmodifiableList(deleteOrders);
    }

    public List<IOrder> getPutOrders() {
        return Collections.unmodifiableList(putOrders);
    }

    public List<ITransaction> getTransactionOrders() {
        return Collections.unmodifiableList(transactions);
    }

    public List<INotification> getNotifications() {
        return Collections.unmodifiableList(notifications);
    }

    @Override
    public Void visit(IOrder order, IndexingNotifier notifier, Void param) {
        // Only PUT and DELETE are accepted. CLEAR_INDEX_UNIT and DELETE_BY_QUERY fall to the
        // default branch and throw, which also stops a transaction visit part way through its
        // orders.
        switch (order.getOperation()) {
            case PUT:
                putOrders.add(order);
                break;
            case DELETE:
                deleteOrders.add(order);
                break;
            default:
                throw new UnsupportedOperationException(order.getOperation().toString());
        }
        return null;
    }

    @Override
    public Void visit(ITransaction transaction, IndexingNotifier notifier, Void param)
            throws IOException {
        transactions.add(transaction);
        for (IOrder order : transaction.orders()) {
            // Each nested order goes back through the IOrder visit above with the same parameter.
            order.accept(this, param);
        }

        return null;
    }

    @Override
    public Void visit(INotification notification, IndexingNotifier notifier, Void param)
            throws IOException {
        notifications.add(notification);

        return null;
    }
}
