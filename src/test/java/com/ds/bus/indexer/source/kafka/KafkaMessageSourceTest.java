/*
 * Drives KafkaMessageSource against Kafka's MockConsumer and MockProducer, with a
 * RecordingEndPoint behind an IndexingPusher. It repeats the loop the indexer runs: poll a batch,
 * rebuild complete messages from their chunks, push them, then report the batch as processed. The
 * test checks three things. The processed offset and the end point's session id are stored as
 * key/values. The stored offset can be committed to Kafka just once. When pushes fail and the
 * session id changes, the next poll moves the consumer back to the offset after the stored one.
 */
package com.ds.bus.indexer.source.kafka;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.indexer.IndexingPusher;
import com.ds.bus.indexer.MessageBuilder;
import com.ds.bus.indexer.RecordingEndPoint;
import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.ChunkFactory;
import com.ds.bus.message.data.IMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class KafkaMessageSourceTest {

    static final TopicPartition PARTITION = new TopicPartition("orders", 0);
    /**
     * Key the test reads the last processed offset of topic "orders" from, among the end point's
     * key/values.
     */
    static final String OFFSET_KEY = "KAFKA_TOPIC_OFFSET_orders";

    /**
     * With "earliest" and no committed offset, the mock consumer starts at the beginning offsets
     * the test sets.
     */
    final MockConsumer<String, Chunk> consumer = new MockConsumer<>("earliest");
    final RecordingEndPoint endPoint = new RecordingEndPoint();
    final IndexingPusher pusher = new IndexingPusher("tenant", "unit", endPoint, null, null, null);
    final MessageBuilder builder = new MessageBuilder();
    /**
     * Offset given to the next published record, so records get 0, 1, 2 and so on in publish
     * order.
     */
    long nextOffset = 0;

    /** Chunks of a put of the document, split in as many parts as asked. */
    static List<Chunk> put(String id, int parts) {
        Message message = Message.newBuilder().setIdentifier(id).setSimpleOrder(Order.newBuilder().setIdentifier(id)
                .setItem(Item.newBuilder().setIdentifier(id).setType("Doc"))).build();
        // Chunk size is the serialized size divided by parts, plus one. For example, a 40-byte
        // message with parts 2 gives chunks of at most 21 bytes.
        return ChunkFactory.chunk(LoggerFactory.getLogger(KafkaMessageSourceTest.class), message, message.getSerializedSize() / parts + 1);
    }

    void publish(Chunk chunk) {
        // Partition 0, keyed by the chunk identifier, at the next offset.
        consumer.addRecord(new ConsumerRecord<>("orders", 0, nextOffset++, chunk.getIdentifier(), chunk));
    }

    /** One turn of the indexer loop: poll, push what is complete, record the progress. */
    KafkaBatch<KafkaMessage> pollAndProcess(KafkaMessageSource source) throws Exception {
        KafkaBatch<KafkaMessage> batch = source.poll(Duration.ofMillis(10), endPoint, builder);
        builder.withChunks(batch.getMessages());
        for (IMessage message : builder.tryBuildMessages()) {
            message.accept(pusher, null);
        }
        // Runs after every rebuilt message of the batch has been handed to the pusher, including
        // on the turn where pushes fail.
        source.onProcessed(batch, pusher);
        return batch;
    }

    @Test
    void offsetsAreCheckpointedCommittedAndReadAgainAfterASessionChange() throws Exception {
        KafkaMessageSource source = new KafkaMessageSource(consumer,
                new MockProducer<>(true, null, new StringSerializer(), new KafkaChunkSerializer()), "orders", "tenant", "unit");
        consumer.updateBeginningOffsets(Map.of(PARTITION, 0L));
        publish(put("m-1", 1).get(0));
        publish(put("m-2", 1).get(0));

        // The batch carries the session id the end point reported, "s1".
        assertEquals("s1", pollAndProcess(source).getSessionId());
        // After the flush the end point has seen a single put holding both documents.
        pusher.flush();
        assertEquals(List.of("put [m-1, m-2]"), endPoint.calls);
        // "1" is the offset of the last record processed, m-2, stored together with the session it
        // was pushed under.
        assertEquals(Map.of(OFFSET_KEY, "1", KafkaMessageSource.KV_PAPI_SESSION_ID, "s1"), endPoint.kv);

        // what the source does once the stored session matches the live one
        assertTrue(KafkaMessageSource.tryCommitSynchronizedKafkaOffsets(consumer, PARTITION, Long.parseLong(endPoint.getKV(OFFSET_KEY))));
        // The same offset a second time gives false, and the committed offset stays at 2.
        assertFalse(KafkaMessageSource.tryCommitSynchronizedKafkaOffsets(consumer, PARTITION, 1));
        assertEquals(new OffsetAndMetadata(2), consumer.committed(java.util.Set.of(PARTITION)).get(PARTITION));

        // the index restarts: the push fails, and the next poll finds the new session
        List<Chunk> split = put("m-4", 2);
        publish(put("m-3", 1).get(0));
        publish(split.get(0));
        // From here every push throws and the end point reports a new session, as after an index
        // restart.
        endPoint.failPuts = true;
        endPoint.upId = "s2";
        // The poll still returns m-3 and m-4's first chunk. The failed push leaves the stored
        // offset at 1, while the consumer has moved on to 4.
        assertEquals(2, pollAndProcess(source).getMessages().size());
        assertEquals("1", endPoint.getKV(OFFSET_KEY));
        assertEquals(4, consumer.position(PARTITION));

        // This poll sees session s2 instead of the stored s1 and moves the consumer back to 2, the
        // offset after the stored 1, so m-3 will be read again.
        assertEquals("s2", pollAndProcess(source).getSessionId());
        assertEquals(2, consumer.position(PARTITION));
        // The test expects nothing to be built from m-4's second chunk, so the first chunk seen
        // before the session change does not count toward the message.
        builder.withChunks(List.of(new KafkaMessage(new ConsumerRecord<>("orders", 0, 4, "m-4", split.get(1)))));
        assertTrue(builder.tryBuildMessages().isEmpty());
    }
}
