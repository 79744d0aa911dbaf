/*
 * Runs the indexer end to end with Kafka mocks. One example message is split into two chunks on
 * partition 0 of "orders", and the runner works on its own thread until the offset checkpoint
 * shows up in the in-memory index; then it is stopped. The test checks the indexed document and
 * class, both checkpoints, and the notifications the producer sent.
 */
package com.ds.bus.indexer;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.indexer.endpoint.InMemoryIndexerEndPoint;
import com.ds.bus.indexer.source.kafka.KafkaChunkSerializer;
import com.ds.bus.indexer.source.kafka.KafkaMessageSource;
import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.ChunkFactory;
import com.ds.examples.BusPublishExample;

import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class IndexerRunnerTest {

    @Test
    void ordersPublishedOnTheTopicEndUpInTheIndex() throws Exception {
        final MockConsumer<String, Chunk> consumer = new MockConsumer<>("earliest");
        // With auto-complete on, each send completes at once, and values go through the chunk
        // serializer.
        final MockProducer<String, Chunk> producer = new MockProducer<>(true, null, new StringSerializer(), new KafkaChunkSerializer());
        final InMemoryIndexerEndPoint index = new InMemoryIndexerEndPoint();
        final KafkaMessageSource source = new KafkaMessageSource(consumer, producer, "orders", "tenant", "unit");
        // The mock consumer, reset to "earliest", needs the beginning offset of partition 0 so it
        // can start reading at 0.
        consumer.updateBeginningOffsets(Map.of(new TopicPartition("orders", 0), 0L));

        final Message message = BusPublishExample.transaction("notifications");
        // Half the serialized size plus one yields two chunks: a 301-byte message gives a limit of
        // 151.
        final List<Chunk> chunks = ChunkFactory.chunk(LoggerFactory.getLogger(getClass()), message, message.getSerializedSize() / 2 + 1);
        assertEquals(2, chunks.size());
        for (int offset = 0; offset < chunks.size(); offset++) {
            // Both chunks share the message identifier as key and sit at offsets 0 and 1.
            consumer.addRecord(new ConsumerRecord<>("orders", 0, offset, message.getIdentifier(), chunks.get(offset)));
        }

        final IndexerRunner runner = new IndexerRunner(source, index, null, null);
        final Thread thread = new Thread(runner);
        thread.start();
        final long deadline = System.currentTimeMillis() + 10_000;
        // The offset checkpoint is the signal that the batch is done; the test polls it every 20
        // ms for at most 10 s.
        while (index.getKV("KAFKA_TOPIC_OFFSET_orders") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        runner.stop();
        thread.join(5_000);
        assertFalse(thread.isAlive());

        assertEquals(List.of("person-1"), List.copyOf(index.getDocuments().keySet()));
        assertTrue(index.getClasses().contains("demo.Person"));
        // Records at offsets 0 and 1 leave the stored value "1", the offset of the last record
        // read.
        assertEquals("1", index.getKV("KAFKA_TOPIC_OFFSET_orders"));
        assertEquals(index.getUpId(), index.getKV(KafkaMessageSource.KV_PAPI_SESSION_ID));
        // The last record sent is the summary notification; the first one went to the topic the
        // message names, "notifications".
        final Notification summary = Message.parseFrom(producer.history().get(producer.history().size() - 1).value().getSerializedMessage()).getNotification();
        assertEquals("DATA_PROCESSED_WITH_SUCCESS", summary.getType());
        assertEquals("2", summary.getTarget().getAttributesOrThrow("SuccessfullyProcessedItemsCount"));
        assertEquals("notifications", producer.history().get(0).topic());
    }
}
