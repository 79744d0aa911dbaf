/*
 * Checks the arguments, builds a Kafka consumer and producer for the listed servers, and wraps
 * them in a KafkaMessageSource for the given topic, tenant and index unit. It then runs an
 * IndexerRunner on the main thread that feeds an InMemoryIndexerEndPoint. A shutdown hook stops
 * the runner and waits for the main thread, so the try-with-resources block closes the source
 * before the JVM exits.
 */
package com.ds.bus.indexer;

import com.ds.bus.indexer.endpoint.InMemoryIndexerEndPoint;
import com.ds.bus.indexer.source.kafka.KafkaConsumerFactory;
import com.ds.bus.indexer.source.kafka.KafkaMessageSource;
import com.ds.bus.indexer.source.kafka.KafkaProducerFactory;
import com.ds.bus.message.BusMessageProtos;

import java.util.Arrays;
import java.util.List;

import org.apache.kafka.clients.consumer.Consumer;

/**
 * Starts the indexer service: reads the orders of one Kafka topic and pushes them to the search
 * index, until the JVM shuts down.
 */
public class IndexerMain {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        // All four arguments are required; with fewer, the process exits with status 1 before any
        // Kafka client is created.
        if (args.length < 4) {
            System.err.println("Usage: IndexerMain <kafka bootstrap servers, comma separated> <topic> <tenant> <index unit name>");
            System.exit(1);
        }
        // "a:9092,b:9092" gives a two-element list; nothing is trimmed, so a space after a comma
        // stays in the server name.
        final List<String> servers = Arrays.asList(args[0].split(","));
        final Consumer<String, BusMessageProtos.Chunk> consumer = (Consumer<String, BusMessageProtos.Chunk>) KafkaConsumerFactory
                .create(servers, IndexerConstants.Kafka.CONSUMER_GROUP_ID, true);
        try (KafkaMessageSource source = new KafkaMessageSource(consumer,
                KafkaProducerFactory.create("indexer-" + args[3], servers, null), args[1], args[2], args[3])) {
            final IndexerRunner runner = new IndexerRunner(source, new InMemoryIndexerEndPoint(), null, null);
            // This is captured here because inside the hook, currentThread() is the hook's own
            // thread.
            final Thread mainThread = Thread.currentThread();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                runner.stop();
                try {
                    // The hook blocks until run() returns and the source is closed, and the JVM
                    // waits for its hooks before it exits.
                    mainThread.join();
                } catch (InterruptedException e) {
                    // This restores the interrupt flag that join cleared when it threw.
                    Thread.currentThread().interrupt();
                }
            }));
            runner.run();
        }
    }
}
