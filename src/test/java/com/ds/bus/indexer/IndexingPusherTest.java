/*
 * Sends a seven-order transaction through IndexingPusher to a recording end point and checks the
 * calls it gets, in order. The one order without an item type is skipped and reported in a
 * single-line IOException thrown after the other orders were handled. The test also checks the
 * order counters in the stats.
 */
package com.ds.bus.indexer;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageConstants;
import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.proto.MessageProtoWrapper;
import com.exalead.apollo.datamodel.api.ClassDefinition;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class IndexingPusherTest {

    static Value str(String s) {
        return Value.newBuilder().setString(s).build();
    }

    /**
     * Each order carries the SOURCE parameter; passing null as item type leaves that parameter
     * off, as for "untyped".
     */
    static Order order(String id, Order.Operation operation, String itemType, Item item) {
        Order.Builder order = Order.newBuilder().setIdentifier(id).setOperation(operation).setItem(item)
                .putParameters(BusMessageConstants.Order.ParameterName.SOURCE.getId(), str(BusMessageConstants.Order.SOURCE));
        if (itemType != null) {
            order.putParameters(BusMessageConstants.Order.ParameterName.ITEM_TYPE.getId(), str(itemType));
        }
        return order.build();
    }

    /**
     * The content attribute holds a small JSON object.
     */
    static Item item(String id, String type) {
        return Item.newBuilder().setIdentifier(id).setType(type)
                .putAttributes(BusMessageConstants.Item.AttributeName.CONTENT.getId(), str("{\"name\":\"Person\"}")).build();
    }

    @Test
    void transactionReachesTheEndPointInOrderAndReportsItsFailedOrder() {
        String classType = ClassDefinition.class.getName();
        // A delete-by-query order takes its class name and expression from parameters; they
        // reappear as "deleteByQuery Doc title:x".
        Order deleteByQuery = order("dbq", Order.Operation.DELETE_BY_QUERY, "DOCUMENT", Item.getDefaultInstance()).toBuilder()
                .putParameters(BusMessageConstants.Order.ParameterName.ITEM_CLASS_NAME.getId(), str("Doc"))
                .putParameters(BusMessageConstants.Order.ParameterName.EXPRESSION.getId(), str("title:x")).build();
        Transaction transaction = Transaction.newBuilder().setIdentifier("tx")
                .addOrders(order("doc-1", Order.Operation.PUT, "ER_DOCUMENT", item("doc-1", "Doc")))
                .addOrders(order("untyped", Order.Operation.PUT, null, item("untyped", "Doc")))
                .addOrders(order("doc-2", Order.Operation.DELETE, "DOCUMENT", item("doc-2", "Doc")))
                .addOrders(order("com.acme.Person", Order.Operation.PUT, "DATA_MODEL_CLASS", item("com.acme.Person", classType)))
                .addOrders(order("com.acme.Person", Order.Operation.DELETE, "ER_DATA_MODEL_CLASS", item("com.acme.Person", classType)))
                .addOrders(order("clear", Order.Operation.CLEAR_INDEX_UNIT, "DOCUMENT", Item.getDefaultInstance()))
                .addOrders(deleteByQuery).build();
        RecordingEndPoint endPoint = new RecordingEndPoint();
        IndexingPusher pusher = new IndexingPusher("tenant", "unit", endPoint, null, null, null);
        IndexerProcessingStats stats = new IndexerProcessingStats();

        MessageProtoWrapper message = new MessageProtoWrapper(Message.newBuilder().setIdentifier("m").setTransactionOrder(transaction).build());
        IOException failure = assertThrows(IOException.class, () -> message.accept(pusher, stats));

        // Commits come before and after the data-model patch and after the clear. The class name
        // "com.acme.Person" is split at its last dot into "com.acme:Person" for both the added and
        // the removed entry. The delete-by-query comes last, after "searchable 10".
        assertEquals(List.of("put [doc-1]", "delete [doc-2]", "commit", "patch [+com.acme:Person, -com.acme:Person]",
                "commit", "clear", "commit", "searchable 10", "deleteByQuery Doc title:x"), endPoint.calls);
        // The failure message has one line and names the untyped order.
        assertEquals(1, failure.getMessage().split("\n").length);
        assertTrue(failure.getMessage().contains("'untyped"), failure.getMessage());
        // Three PUT orders were sent, yet the expected put count is 2.
        assertEquals(List.of(1, 2, 2), List.of(stats.getTransactionOrderCount(), stats.getPutOrderCount(), stats.getDeleteOrderCount()));
    }
}
