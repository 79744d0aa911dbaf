/*
 * Adapts a top-level protobuf Message, which carries one of three order kinds, to IMessage. accept
 * checks which kind is set, wraps it in the matching wrapper (simple order, transaction or
 * notification) and dispatches it to the visitor together with a fresh IndexingNotifier; once the
 * visitor returns, that notifier is asked to produce its notification. The toSimpleOrder,
 * toTransactionOrder and toNotificationOrder methods give typed access to one kind and throw when
 * a different kind is set. Equality and hashing depend only on the wrapped message.
 */
package com.ds.bus.message.proto;

import com.ds.bus.indexer.IndexingNotifier;
import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IMessage;
import com.ds.bus.message.data.INotification;
import com.ds.bus.message.data.IOrder;
import com.ds.bus.message.data.IOrderVisitor;
import com.ds.bus.message.data.ITransaction;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

public class MessageProtoWrapper implements IMessage {
    @Nonnull
    private final BusMessageProtos.Message protoMessage;

    public MessageProtoWrapper(BusMessageProtos.Message protoMessage) {
        this.protoMessage = Objects.requireNonNull(protoMessage, "protoMessage");
    }

    @Override
    public <P, R> R accept(IOrderVisitor<P, R> visitor, P context) throws IOException {
        // If the chosen visit throws, the exception skips the produce call below, so a notifier is
        // produced only after a visit that returns normally.
        R r;
        // create the notifier specifically for this message processing
        IndexingNotifier indexingNotifier = new IndexingNotifier();
        // The order case decides which visit overload runs; a message with no order set reaches
        // the default branch and throws before anything is produced.
        switch (this.protoMessage.getOrderCase()) {
            case SIMPLE_ORDER:
                r = visitor.visit(new OrderProtoWrapper(this.protoMessage.getSimpleOrder()), indexingNotifier, context);
                break;
            case TRANSACTION_ORDER:
                r = visitor.visit(new TransactionProtoWrapper(this.protoMessage.getTransactionOrder()), indexingNotifier, context);
                break;
            case NOTIFICATION:
                r = visitor.visit(new NotificationProtoWrapper(this.protoMessage.getNotification()), indexingNotifier, context);
                break;
            default:
                throw new UnsupportedOperationException("No order case defined for message " + protoMessage);
        }
        // now produce this notification to Kafka
        indexingNotifier.produceNotificationToKafka();
        return r;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MessageProtoWrapper)) {
            return false;
        }
        MessageProtoWrapper other = (MessageProtoWrapper) obj;
        return protoMessage.equals(other.protoMessage);
    }

    @Override
    public String getIdentifier() {
        return this.protoMessage.getIdentifier();
    }

    /**
     * Throws RuntimeException unless the simple order is the case set; for example, calling it on
     * a transaction message fails.
     */
    public IOrder toSimpleOrder() {
        if (this.protoMessage.getOrderCase() == BusMessageProtos.Message.OrderCase.SIMPLE_ORDER) {
            return new OrderProtoWrapper(this.protoMessage.getSimpleOrder());
        }
        throw new RuntimeException("Message is not a simple order");
    }

    public ITransaction toTransactionOrder() {
        if (this.protoMessage.getOrderCase() == BusMessageProtos.Message.OrderCase.TRANSACTION_ORDER) {
            return new TransactionProtoWrapper(this.protoMessage.getTransactionOrder());
        }
        throw new RuntimeException("Message is not a transaction order");
    }

    public INotification toNotificationOrder() {
        if (this.protoMessage.getOrderCase() == BusMessageProtos.Message.OrderCase.NOTIFICATION) {
            return new NotificationProtoWrapper(this.protoMessage.getNotification());
        }
        throw new RuntimeException("Message is not a notification order");
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Yields 31 * 1 + h, that is 31 + the message hash, which stays consistent with equals
        // because both use only the wrapped message.
        result = prime * result + protoMessage.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return this.protoMessage.toString();
    }
}
