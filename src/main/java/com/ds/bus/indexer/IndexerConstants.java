package com.ds.bus.indexer;

import java.time.Duration;

/**
 * Indexation orders User Settings.
 *
 */
public class IndexerConstants {

    private IndexerConstants() {
        // Nothing to do
    }

    /**
     * KAFKA Settings.
     *
     */
    public static final class Kafka {

        private Kafka() {
            // Nothing to do
        }

        /**
         * All runners share this group, so the topic partitions are spread across them.
         */
        public static final String CONSUMER_GROUP_ID = "IndexingOrdersConsumerGroup";

        public static final int MAX_POLL_RECORDS = 1000;
        /**
         * One hour, so a slow search engine push between polls does not get the consumer evicted
         * from the group.
         */
        public static final int MAX_POLL_INTERVAL_MS_CONFIG = (int)Duration.ofMinutes(60).toMillis();
        /**
         * The heartbeat at three seconds fits many times within this sixty second session timeout.
         */
        public static final int SESSION_TIMEOUT_MS_CONFIG = (int)Duration.ofSeconds(60).toMillis();
        public static final int HEARTBEAT_INTERVAL_MS_CONFIG = (int)Duration.ofSeconds(3).toMillis();
        public static final String OFFSET_RESET_LATEST = "latest";
        public static final String OFFSET_RESET_EARLIEST = "earliest";
    }

    /**
     * Index Order Settings.
     *
     */
    public static final class Index {

        private Index() {
            //Nothing to do
        }

        // Commands predicates.
        public enum Directive {

            // the message is not to be consider for indexation.
            NO_INDEX("noindex"),
            // the dataModel to be used to extract expected content in data source message.
            DATAMODEL_CLASS("datamodel_class");


            private final String id;
            Directive(String id){
                this.id=id;
            }
            public String getId(){
                return id;
            }
        };


        // Number of available permit to push messages on search engines,
        // i.e. the max number of threads allowed to push to a search engine.
        public static final int PUSH_PERMITS_COUNT = Runtime.getRuntime().availableProcessors();

        // Validity of the push permit.
        public static final long PUSH_PERMIT_VALIDITY_DURATION_NS = Duration.ofSeconds(60).toNanos();
    }

    /**  Timeout (in millisecond) to poll for new messages for topic state **/
    public static final int MESSAGE_SOURCE_POLL_TIMEOUT_IN_MS = 5000;

    /**  Timeout (in millisecond) to continue to poll for new messages for topic state **/
    public static final int MESSAGE_SOURCE_POLL_SEQUENCE_TIMEOUT_IN_MS = 100;

    /**  Timeout to poll for new messages for topic state **/
    public static final Duration MESSAGE_SOURCE_POLL_TIMEOUT = Duration.ofMillis(IndexerConstants.MESSAGE_SOURCE_POLL_TIMEOUT_IN_MS);

    /**  Timeout to continue to poll for new messages for topic state **/
    public static final Duration MESSAGE_SOURCE_POLL_SEQUENCE_TIMEOUT = Duration.ofMillis(IndexerConstants.MESSAGE_SOURCE_POLL_SEQUENCE_TIMEOUT_IN_MS);
}
