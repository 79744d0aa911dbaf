/*
 * Tests the notifier that IndexingPusher sets up for a transaction. A helper builds a transaction
 * naming the topic "notes" plus any extra parameters, and lets the pusher's visit configure a
 * notifier against a MockProducer. Tests add warnings, raise counters and call
 * produceNotificationToKafka; sent() then parses and clears the producer history. The tests check
 * per-warning notifications up to the spam limit, one notice per unknown attribute, and the
 * summary's type and counters.
 */
package com.ds.bus.indexer;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.indexer.source.kafka.KafkaChunkSerializer;
import com.ds.bus.message.BusMessageConstants.Transaction.ParameterName;
import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.proto.TransactionProtoWrapper;
import com.exalead.papi.helper.V4A.message.PushAPIMsg.ImportWarning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

class IndexingNotifierTest {

    /**
     * With auto-complete on, each send completes at once. Every notifier made in one test writes
     * into this producer, so its history keeps the order of the calls.
     */
    final MockProducer<String, Chunk> producer = new MockProducer<>(true, null, new StringSerializer(), new KafkaChunkSerializer());

    /** A notifier set up by the pusher from a transaction that names the topic "notes". */
    IndexingNotifier notifier(Map<String, String> parameters) throws Exception {
        Transaction.Builder transaction = Transaction.newBuilder().setIdentifier("tx")
                .putTransactionParameters(ParameterName.NOTIFICATION_TOPIC_NAME.getId(), IndexingPusherTest.str("notes"));
        // Extra parameters are added after the topic parameter, such as a spam limit of "2".
        parameters.forEach((k, v) -> transaction.putTransactionParameters(k, IndexingPusherTest.str(v)));
        IndexingNotifier notifier = new IndexingNotifier();
        // The pusher's visit of the transaction sets up the notifier with the topic, the tenant
        // and the unit.
        new IndexingPusher("tenant", "unit", new RecordingEndPoint(), producer, null, null)
                .visit(new TransactionProtoWrapper(transaction.build()), notifier, null);
        return notifier;
    }

    /** Notifications produced since the last call. */
    List<Notification> sent() throws Exception {
        List<Notification> notifications = new ArrayList<>();
        for (ProducerRecord<String, Chunk> record : producer.history()) {
            // Every notification must go to "notes" in a single chunk.
            assertEquals("notes", record.topic());
            assertEquals(1, record.value().getNbChunks());
            notifications.add(Message.parseFrom(record.value().getSerializedMessage()).getNotification());
        }
        // Clearing the history means the next call returns only records sent after this one.
        producer.clear();
        return notifications;
    }

    static ImportWarning noSuchClass(String uri) {
        return ImportWarning.newBuilder().setNoSuchClass(ImportWarning.NoSuchClass.newBuilder().setClassName("C").setUri(uri)).build();
    }

    static ImportWarning unknownAttr(String attribute) {
        return ImportWarning.newBuilder().setUnknownAttr(ImportWarning.UnknownAttr.newBuilder().setClassName("C").setAttributeName(attribute)).build();
    }

    @Test
    void warningsAreSentByTypeUpToTheSpamLimitThenSummarised() throws Exception {
        IndexingNotifier notifier = notifier(Map.of(ParameterName.NOTIFICATION_ERROR_SPAM_LIMIT.getId(), "2"));
        // The warnings are three no-such-class (u1, u2, u3), one discarded class meta (u4), and
        // three unknown attributes (a, a, b).
        notifier.addImportWarnings(List.of(noSuchClass("u1"), unknownAttr("a"), noSuchClass("u2"), noSuchClass("u3"),
                ImportWarning.newBuilder().setDiscardedClassMeta(ImportWarning.DiscardedClassMeta.newBuilder().setClassName("C").setUri("u4")).build(),
                unknownAttr("a"), unknownAttr("b")));
        notifier.increaseSuccessfullyProcessedItemsCount();
        notifier.increaseSuccessfullyDeletedClassesCount();
        notifier.produceNotificationToKafka();

        List<Notification> sent = sent();
        // With a limit of 2, only u1 and u2 are sent as errors; u3 is held back, and u4 still goes
        // out as a warning.
        assertEquals(List.of("DATATYPE_MISMATCH_ERROR u1", "DATATYPE_MISMATCH_ERROR u2", "DATATYPE_MISMATCH_WARNING u4"),
                sent.subList(0, 3).stream().map(n -> n.getType() + " " + n.getSources(0).getAttributesOrThrow("uri")).collect(Collectors.toList()));
        assertEquals(List.of(Kind.ERROR, Kind.ERROR, Kind.WARNING), sent.subList(0, 3).stream().map(Notification::getKind).collect(Collectors.toList()));
        // Unknown attributes are not sent one per warning but once per attribute with its count: a
        // twice, b once. They are sorted because their order is not asserted.
        assertEquals(List.of("Property C.a was ignored because it doesn't exist in the datamodel (found 2 occurrences of this property).",
                "Property C.b was ignored because it doesn't exist in the datamodel (found 1 occurrences of this property)."),
                sent.subList(3, 5).stream().map(Notification::getMessage).sorted().collect(Collectors.toList()));
        assertTrue(sent.subList(3, 5).stream().allMatch(n -> n.getType().equals("DATATYPE_MISMATCH_WARNING") && n.getKind() == Kind.WARNING));

        // The total is 3 per-warning notices, plus 2 attribute notices, plus the summary.
        assertEquals(6, sent.size());
        Notification summary = sent.get(5);
        assertEquals("DATA_PROCESSED_WITH_ERRORS", summary.getType());
        // The summary is WITH_ERRORS, yet its kind is WARNING.
        assertEquals(Kind.WARNING, summary.getKind());
        assertFalse(summary.getSources(0).containsAttributes("uri"));
        Map<String, String> counters = summary.getTarget().getAttributesMap();
        assertEquals("unit", counters.get("indexunit"));
        assertEquals("tenant", summary.getContext().getTenant());
        // Expected values: 1 processed item and 1 deleted class; 2 ignored properties, one per
        // distinct attribute rather than 3 occurrences; 3 errors, counting u3 although it was not
        // sent; and 1 warning (u4), which leaves out unknown attributes.
        assertEquals(List.of("1", "0", "0", "1", "0", "2", "3", "1"), List.of("SuccessfullyProcessedItemsCount", "successfullyDeletedItemCount",
                "successfullyProcessedClassCount", "successfullyDeletedClassCount", "successfullyDeleteByPrefixCount", "ignoredPropertiesCount",
                "DATATYPE_MISMATCH_ERROR", "DATATYPE_MISMATCH_WARNING").stream().map(counters::get).collect(Collectors.toList()));
    }

    @Test
    void summaryTypeFollowsWhatWasProcessed() throws Exception {
        // An error alone, with no counts raised, yields the error notice and then a
        // NO_DATA_PROCESSED summary.
        IndexingNotifier nothing = notifier(Map.of());
        nothing.addImportWarnings(List.of(noSuchClass("u1")));
        nothing.produceNotificationToKafka();
        // An ignored attribute plus one delete-by-prefix yields the warning and a
        // DATA_PROCESSED_WITH_SUCCESS summary, not WITH_ERRORS.
        IndexingNotifier ignoredOnly = notifier(Map.of());
        ignoredOnly.addImportWarnings(List.of(unknownAttr("a")));
        ignoredOnly.increaseSuccessfullyDeleteByPrefixCount();
        ignoredOnly.produceNotificationToKafka();

        // Both notifiers share the producer, so the four types come back in call order.
        assertEquals(List.of("DATATYPE_MISMATCH_ERROR", "NO_DATA_PROCESSED", "DATATYPE_MISMATCH_WARNING", "DATA_PROCESSED_WITH_SUCCESS"),
                sent().stream().map(Notification::getType).collect(Collectors.toList()));
    }
}
