/*
 * Publishes one transaction and then reports its notifications. main checks the arguments and
 * builds the message with transaction(), which uses order() and string() to fill in each order. It
 * then subscribes a consumer with a fresh group to the notification topic and fixes its position
 * before any chunk is sent; without that order, notifications produced before the consumer starts
 * reading could be missed. After the chunks are sent one at a time, main polls for up to 60
 * seconds, rebuilds messages from the chunks and prints each notification. It returns on a summary
 * type, or exits with status 1 once the deadline passes.
 */
package com.ds.examples;

import com.ds.bus.indexer.MessageBuilder;
import com.ds.bus.indexer.source.kafka.KafkaConsumerFactory;
import com.ds.bus.indexer.source.kafka.KafkaMessage;
import com.ds.bus.indexer.source.kafka.KafkaProducerFactory;
import com.ds.bus.message.BusMessageConstants;
import com.ds.bus.message.BusMessageProtos.Chunk;
import com.ds.bus.message.BusMessageProtos.Item;
import com.ds.bus.message.BusMessageProtos.Message;
import com.ds.bus.message.BusMessageProtos.Order;
import com.ds.bus.message.BusMessageProtos.Transaction;
import com.ds.bus.message.BusMessageProtos.Value;
import com.ds.bus.message.ChunkFactory;
import com.ds.bus.message.MessageIdGenerator;
import com.ds.bus.message.data.IMessage;
import com.ds.bus.message.data.INotification;
import com.ds.bus.message.proto.MessageProtoWrapper;
import com.exalead.apollo.datamodel.api.ClassDefinition;
import com.google.protobuf.ByteString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes, as a crawler does, one transaction on the indexer's topic: a data model class, two
 * documents of that class and the delete of one of them. Then reads the notification topic and
 * prints each notification of the transaction, until its closing summary.
 */
public class BusPublishExample {
    private static final Logger LOGGER = LoggerFactory.getLogger(BusPublishExample.class);

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: BusPublishExample <kafka bootstrap servers> <topic> <notification topic>");
            System.exit(1);
        }
        // The first argument is a comma-separated list, so "h1:9092,h2:9092" gives two bootstrap
        // servers.
        final List<String> servers = Arrays.asList(args[0].split(","));
        // The notification topic passed here is args[2], the same topic the consumer reads below,
        // so the service's answers come back to this program.
        final Message message = transaction(args[2]);

        // Reads only the notifications that come after the transaction: the consumer takes the
        // end of the notification topic as its position before the transaction is published.
        @SuppressWarnings("unchecked")
        final Consumer<String, Chunk> consumer = (Consumer<String, Chunk>) KafkaConsumerFactory.create(servers,
                "bus-example-" + UUID.randomUUID(), false);
        try (consumer) {
            consumer.subscribe(Collections.singletonList(args[2]));
            // Subscribing assigns no partitions by itself; the group assignment happens inside
            // poll, so the loop polls until some partition is assigned. Any records these polls
            // return are not used.
            while (consumer.assignment().isEmpty()) {
                consumer.poll(Duration.ofMillis(100));
            }
            // Asking the position of each assigned partition makes the consumer resolve its offset
            // now, while the transaction is still unpublished, rather than at a later poll.
            consumer.assignment().forEach(consumer::position);

            // Each send is awaited with get(), so chunks go out one after another and a failed
            // send throws out of main. The producer is closed before reading starts.
            try (Producer<String, Chunk> producer = KafkaProducerFactory.create("bus-example", servers, null)) {
                for (Chunk chunk : ChunkFactory.chunk(LOGGER, message)) {
                    // The record key is the chunk identifier, the same value later matched against
                    // a rebuilt message's identifier; with Kafka's default partitioner, equal keys
                    // land on one partition.
                    producer.send(new ProducerRecord<>(args[1], chunk.getIdentifier(), chunk)).get();
                }
            }
            System.out.println("Published transaction " + message.getIdentifier() + " on " + args[1]);

            // Created once, outside the loop, and fed each poll's chunks, with tryBuildMessages
            // asked after each feed.
            final MessageBuilder builder = new MessageBuilder();
            // The 60-second limit is counted from after publishing, not from program start.
            final long deadline = System.currentTimeMillis() + 60_000;
            // The wrappers give no target: it is read from the message of single-chunk notifications.
            final Map<String, ByteString> singleChunkMessages = new HashMap<>();
            while (System.currentTimeMillis() < deadline) {
                final List<KafkaMessage> chunks = new ArrayList<>();
                // A one-second poll that returns nothing leaves the list empty, and the loop
                // simply polls again until the deadline.
                for (ConsumerRecord<String, Chunk> record : consumer.poll(Duration.ofSeconds(1))) {
                    chunks.add(new KafkaMessage(record));
                    // Only notifications sent as a single chunk are kept, so a notification split
                    // over several chunks is printed without a target.
                    if (record.value().getNbChunks() == 1) {
                        singleChunkMessages.put(record.value().getIdentifier(), record.value().getSerializedMessage());
                    }
                }
                builder.withChunks(chunks);
                for (IMessage received : builder.tryBuildMessages()) {
                    // The cast assumes the builder hands back MessageProtoWrapper instances.
                    final INotification notification = ((MessageProtoWrapper) received).toNotificationOrder();
                    System.out.println(notification.getType() + " [" + notification.getKind() + "] " + notification.getMessage());
                    if (singleChunkMessages.containsKey(received.getIdentifier())) {
                        System.out.println("  target: " + Message.parseFrom(singleChunkMessages.get(received.getIdentifier()))
                                .getNotification().getTarget().getAttributesMap());
                    }
                    // The prefix test matches "DATA_PROCESSED" and any type that starts with it;
                    // either summary ends main, which closes the consumer.
                    if (notification.getType().startsWith("DATA_PROCESSED") || notification.getType().equals("NO_DATA_PROCESSED")) {
                        return;
                    }
                }
            }
            // Reached only when 60 seconds pass without a summary.
            System.err.println("No summary notification received on " + args[2]);
            System.exit(1);
        }
    }

    /**
     * The crawler's transaction: the class demo.Person, the documents person-1 and person-2 of that
     * class, and the delete of person-2; its notifications go to the topic given.
     */
    public static Message transaction(String notificationTopicName) {
        // The transaction carries the notification topic as a parameter and four orders in
        // sequence: the class put, two document puts, then the delete of person-2.
        final Transaction transaction = Transaction.newBuilder()
                .putTransactionParameters(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_TOPIC_NAME.getId(), string(notificationTopicName))
                .addOrders(order("demo.Person", ClassDefinition.class.getName(), "DATA_MODEL_CLASS", Order.Operation.PUT, "{\"name\":\"Person\"}"))
                .addOrders(order("person-1", "demo.Person", "DOCUMENT", Order.Operation.PUT, "Ada"))
                .addOrders(order("person-2", "demo.Person", "DOCUMENT", Order.Operation.PUT, "Alan"))
                .addOrders(order("person-2", "demo.Person", "DOCUMENT", Order.Operation.DELETE, null))
                .build();
        // Each call draws a new identifier, so two calls give two distinct transactions.
        return Message.newBuilder().setIdentifier(new MessageIdGenerator().generate()).setTransactionOrder(transaction).build();
    }

    /**
     * Builds one order whose identifier is the item's id, so both person-2 orders share an
     * identifier. The content attribute is added only when content is non-null, which leaves the
     * delete without one. Every order gets the SOURCE and ITEM_TYPE parameters.
     */
    private static Order order(String id, String type, String itemType, Order.Operation operation, String content) {
        final Item.Builder item = Item.newBuilder().setIdentifier(id).setType(type);
        if (content != null) {
            item.putAttributes(BusMessageConstants.Item.AttributeName.CONTENT.getId(), string(content));
        }
        return Order.newBuilder().setIdentifier(id).setOperation(operation).setItem(item)
                .putParameters(BusMessageConstants.Order.ParameterName.SOURCE.getId(), string(BusMessageConstants.Order.SOURCE))
                .putParameters(BusMessageConstants.Order.ParameterName.ITEM_TYPE.getId(), string(itemType))
                .build();
    }

    /**
     * Wraps a Java string in the string field of a Value.
     */
    private static Value string(String value) {
        return Value.newBuilder().setString(value).build();
    }
}
