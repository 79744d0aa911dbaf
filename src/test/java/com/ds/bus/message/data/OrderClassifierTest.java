/*
 * Passes messages to OrderClassifier as a visitor and checks how it files what it sees. A
 * transaction is kept whole, and its orders are also split into put and delete lists that keep
 * their original order. Notifications are collected with their content. An order to clear an index
 * unit is refused with UnsupportedOperationException.
 */
package com.ds.bus.message.data;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.proto.MessageProtoWrapper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OrderClassifierTest {

    @Test
    void sortsTransactionOrdersAndNotifications() throws Exception {
        OrderClassifier classifier = new OrderClassifier();
        // Puts and deletes alternate, so the test shows each list keeps the transaction's order,
        // with p1 before p2.
        Transaction transaction = Transaction.newBuilder().setIdentifier("t").addOrders(order("p1", Order.Operation.PUT))
                .addOrders(order("d1", Order.Operation.DELETE)).addOrders(order("p2", Order.Operation.PUT)).build();
        new MessageProtoWrapper(Message.newBuilder().setTransactionOrder(transaction).build()).accept(classifier);
        new MessageProtoWrapper(Message.newBuilder().setNotification(Notification.newBuilder().setMessage("hi")).build()).accept(classifier);

        assertEquals("t", classifier.getTransactionOrders().get(0).getIdentifier());
        assertEquals(List.of("p1", "p2"), ids(classifier.getPutOrders()));
        assertEquals(List.of("d1"), ids(classifier.getDeleteOrders()));
        assertEquals(1, classifier.getNotifications().size());
        assertEquals("hi", classifier.getNotifications().get(0).getMessage());

        // A simple order outside any transaction, carrying the operation the classifier is
        // expected to refuse.
        Message clear = Message.newBuilder().setSimpleOrder(order("c", Order.Operation.CLEAR_INDEX_UNIT)).build();
        assertThrows(UnsupportedOperationException.class, () -> new MessageProtoWrapper(clear).accept(classifier));
    }

    private static Order order(String id, Order.Operation operation) {
        return Order.newBuilder().setIdentifier(id).setOperation(operation).build();
    }

    private static List<String> ids(List<IOrder> orders) {
        return orders.stream().map(IOrder::getIdentifier).collect(Collectors.toList());
    }
}
