/*
 * Feeds indexing from partition 0 of one Kafka topic while keeping Kafka's committed offset in
 * line with what the index reports as indexed. poll refreshes the index session id (upId) when
 * none is known, after a failure, or every ten seconds, and a changed session rewinds the consumer
 * to the last committed offset. When the session is unchanged, poll then reads the offset the
 * index stored for this session, commits the following position to Kafka, and polls records.
 * onProcessed writes the batch's last offset and session id into the index's key-value store,
 * which the next synchronization reads back.
 */
package com.ds.bus.indexer.source.kafka;

import com.ds.bus.indexer.IndexingPusher;
import com.ds.bus.indexer.MessageBuilder;
import com.ds.bus.indexer.endpoint.IIndexerEndPoint;
import com.ds.bus.indexer.source.IMessageSourceEventListener;
import com.ds.bus.message.BusMessageProtos;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaMessageSource implements Closeable {

	public static final String KV_PAPI_SESSION_ID = "PAPI_SESSION_ID";
	private static final Logger LOGGER = LoggerFactory.getLogger(KafkaMessageSource.class);
	private static final String KV_KAFKA_TOPIC_OFFSET_PATTERN = "KAFKA_TOPIC_OFFSET_%s";
	/**
	 * Offset synchronization, and the periodic session check, run on the first poll at least ten
	 * seconds after the previous synchronization.
	 */
	private static final int ELAPSED_TIME_IN_MS_BETWEEN_KAFKA_OFFSETS_COMMIT_ATTEMPT = 10 * 1000;

	private final Consumer<String, BusMessageProtos.Chunk> consumer;
	private final Producer<String, BusMessageProtos.Chunk> producer;
	private final TopicPartition partition;
	private final String tenantName;
	private final String indexUnitName;

	/**
	 * Event listeners
	 */
	@Nonnull
	protected final CopyOnWriteArraySet<IMessageSourceEventListener> eventListeners = new CopyOnWriteArraySet<>();

	/**
	 * The instant of the previous time offsets were synchronized
	 */
	@Nonnull
	private final AtomicReference<Instant> lastOffsetSynchronizationInstantRef = new AtomicReference<>(Instant.now());

	/**
	 * Current push session ID
	 */
	private volatile String currentSessionId = null;

	/**
	 * Whether the push session must be checked for changes
	 */
	private volatile boolean checkSessionActivity = false;

	/**
	 * Session id for which the mismatch message was last logged, so that message appears once per
	 * session instead of every ten seconds.
	 */
	private String lastSessionIdErrorLogged = null;

	/**
	 * Creates a new Kafka message source.
	 *
	 * @param consumer               must not be null
	 * @param producer               must not be null
	 * @param kafkaForwardSourceName must not be null
	 */
	public KafkaMessageSource(@Nonnull Consumer<String, BusMessageProtos.Chunk> consumer,
			@Nonnull Producer<String, BusMessageProtos.Chunk> producer,
			@Nonnull String kafkaForwardSourceName, String tenantName, String indexUnitName) {
		this.consumer = Objects.requireNonNull(consumer, "consumer");
		this.producer = Objects.requireNonNull(producer, "producer");
		// Only partition 0 is read. assign skips group rebalancing, so the partition position is
		// moved only by this class.
		this.partition = new TopicPartition(kafkaForwardSourceName, 0);
		LOGGER.info("Create kafka source for partition '{}'", partition);
		consumer.assign(Collections.singletonList(this.partition));
		this.tenantName = tenantName;
		this.indexUnitName = indexUnitName;
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getIndexUnitName() {
		return indexUnitName;
	}

	public boolean registerEventListener(IMessageSourceEventListener listener) {
		return eventListeners.add(listener);
	}

	public boolean unregisterEventListener(IMessageSourceEventListener listener) {
		return eventListeners.remove(listener);
	}

	@Override
	public void close() throws IOException {
		// Listeners are dropped first, then the consumer is closed before the producer.
		this.eventListeners.clear();
		this.consumer.close();
		this.producer.close();
	}

	public void onProcessed(KafkaBatch<KafkaMessage> batch, IndexingPusher pusher) {
		// -1 means no record was kept; Kafka offsets start at 0, so the check below passes only
		// when the batch held at least one record of this topic.
		long toCommit = -1;
		for (KafkaMessage message : batch.getMessages()) {
			ConsumerRecord<String, BusMessageProtos.Chunk> record = message.getConsumerRecord();
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Processed transaction record id '{}', offset '{}', partition '{}', value '{}'",
						record.key(), record.offset(), record.partition(), record.value().toString());
			}
			if (!partition.topic().equals(record.topic())) {
				LOGGER.error("Expected topic '{}' but found '{}' in processed message", partition.topic(),
						record.topic());
				continue;
			}
			// Records arrive in poll order, so the last matching one wins; e.g. offsets 40, 41 and
			// 42 store "42".
			toCommit = record.offset();
		}

		if (toCommit >= 0) {
			try {
				// The offset is written before the session id, and poll trusts a stored offset
				// only when the stored session id equals the current one.
				pusher.putKV(topicToOffsetCheckpoint(partition.topic()), Long.toString(toCommit));
				pusher.putKV(KV_PAPI_SESSION_ID, batch.getSessionId());
			} catch (Exception e) {
				// A failed write makes the next poll re-read the session id from the end point.
				checkSessionActivity = true;
				LOGGER.warn("Failed to put the latest offsets KV: '{}' [offsets='{}']", e.getMessage(), toCommit, e);
			}
		}
	}

	public final KafkaBatch<KafkaMessage> poll(Duration timeout, final IIndexerEndPoint endPoint,
			MessageBuilder messageBuilder) throws InterruptedException {

		// True once ten seconds have passed since the last completed synchronization.
		final boolean checkOffsetSynchro = Duration
				.between(lastOffsetSynchronizationInstantRef.get(), Instant.now()).toMillis() >= ELAPSED_TIME_IN_MS_BETWEEN_KAFKA_OFFSETS_COMMIT_ATTEMPT;

		// Stays true unless updateSession below switches to a different session: it is true when
		// no refresh runs, when the first id is adopted, or when the id is unchanged.
		boolean sessionIdChanged = true;
		if (currentSessionId == null || checkSessionActivity || checkOffsetSynchro) {
			// An unreachable end point yields a null id. With no prior session nothing changes,
			// but with a prior session it counts as a lost session: the consumer rewinds and
			// currentSessionId becomes null until a later poll finds one.
			sessionIdChanged = updateSession(endPoint, messageBuilder);
			checkSessionActivity = false;
		}

		// No session stop consumer poll
		if (currentSessionId == null) {
			try {
				LOGGER.info("No active push server was found, wait...");
				Thread.sleep(timeout.toMillis());
			} catch (InterruptedException e) {
				// The flag is set again so that the runner's loop sees the interruption and stops.
				Thread.currentThread().interrupt();
			}
			// The batch carries a null session id and no messages, so the caller's loop simply
			// polls again.
			return new KafkaBatch<>(currentSessionId, Collections.emptyList());
		}

		// Synchronization between indexed kafka offsets vs committed kafka offsets
		if (checkOffsetSynchro && sessionIdChanged) {
			try {
				final String storedPushSessionId = endPoint.getKV(KV_PAPI_SESSION_ID);
				// Offsets written under another session are ignored; e.g. after an index restart
				// the stored session id no longer matches the new upId.
				if (storedPushSessionId != null && storedPushSessionId.length() != 0
						&& storedPushSessionId.equals(currentSessionId)) {
					final String offsetStr = endPoint.getKV(topicToOffsetCheckpoint(partition.topic()));
					if (offsetStr != null && !offsetStr.isEmpty()) {
						// The stored value is the last indexed record offset; a non-numeric value
						// throws NumberFormatException, which is caught below like any other
						// failure.
						final long committedOffsets = Long.parseLong(offsetStr);
						if (tryCommitSynchronizedKafkaOffsets(this.consumer, this.partition, committedOffsets)) {
							LOGGER.info("Committed synchronized kafka offsets '{}' for partition '{}'",
									committedOffsets, this.partition);
						}
					}
				} else if (!Objects.equals(lastSessionIdErrorLogged, currentSessionId)
						|| lastSessionIdErrorLogged == null) {
					LOGGER.info(
							"Current index session id '{}' does not match the expected one '{}', unable to commit kafka offset",
							storedPushSessionId, this.currentSessionId);
					lastSessionIdErrorLogged = currentSessionId;
				}
			} catch (Exception e) {
				// Any failure makes the next poll refresh the session before trying again.
				this.checkSessionActivity = true;
				LOGGER.warn(
						"An error happened while synchronizing offsets between the indexer end point & Kafka: '{}'",
						e.getMessage(), e);
			}
			// Reached whether or not the commit succeeded, so a failed attempt waits the full ten
			// seconds. After a session switch this block is skipped, so the next poll is still due
			// and retries.
			lastOffsetSynchronizationInstantRef.set(Instant.now());
		}

		// The wakeup issued by stopConsumer makes this call throw WakeupException, which
		// propagates to the caller.
		final ConsumerRecords<String, BusMessageProtos.Chunk> records = this.consumer.poll(timeout);
		final List<KafkaMessage> messages;
		if (records.count() > 0) {
			messages = new ArrayList<>();
			records.forEach(r -> {
				// Null-valued records are dropped because KafkaMessage accessors read from the
				// value.
				if (r.value() != null) {
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace("Consumer polled transaction record id '{}', offset '{}', partition '{}', value '{}'",
								r.key(), r.offset(), r.partition(), r.value().toString());
					}
					final KafkaMessage message = new KafkaMessage(r);
					if (message.getIdentifier() == null || message.getIdentifier().isEmpty()) {
						LOGGER.warn("Polled message will be ignored, no identifier set: '{}'", message);
						// Returning from the lambda skips only this record.
						return;
					}

					messages.add(message);
				}
			});
		} else {
			messages = Collections.emptyList();
		}
		// The session id attached here is the one onProcessed later stores next to the offset.
		return new KafkaBatch<>(currentSessionId, messages);
	}

	/**
	 * Forces the consumer to wake up before the poll is over.
	 */
	public void stopConsumer() {
		consumer.wakeup();
	}

	/**
	 * Returns false only when a known session is replaced by a different id, a null one included,
	 * after rewinding the consumer. An IOException from getUpId leaves newId null, the same as an
	 * unreachable end point.
	 */
	private boolean updateSession(IIndexerEndPoint endPoint, MessageBuilder messageBuilder) {
		String newId = null;
		if (endPoint.isReachable()) {
			try {
				newId = endPoint.getUpId();
			} catch (IOException e) {
				LOGGER.warn("Error while fetching current upId from checkpoints", e);
			}
		}

		// No current sessionId, this is the good one
		if (currentSessionId == null) {
			LOGGER.info("Init new session '{}'.", newId);
			currentSessionId = newId;
			return true;
		} else if (currentSessionId.equals(newId)) { // Sessions matches nothing to do
			return true;
		} else {

			LOGGER.warn("Lost previous session '{}' current is '{}', need to seek back.", this.currentSessionId,
					newId);
			seekBackConsumer(messageBuilder);
			currentSessionId = newId;
			return false;
		}

	}

	/**
	 * committed() is asked about this single partition, so the loop body runs at most once.
	 */
	private void seekBackConsumer(MessageBuilder messageBuilder) {
		// Seek to last committed kafka offsets
		for (Map.Entry<TopicPartition, OffsetAndMetadata> entry : this.consumer
				.committed(Collections.singleton(this.partition)).entrySet()) {
			final TopicPartition kafkaPartition = entry.getKey();
			final OffsetAndMetadata kafkaOffsetMeta = entry.getValue();
			final long position = this.consumer.position(kafkaPartition);
			LOGGER.info("Partition '{}' with current position '{}' will seek to last committed offset '{}'",
					kafkaPartition, position, kafkaOffsetMeta);
			// The group has no committed offset, so reading restarts from the first retained
			// record.
			if (kafkaOffsetMeta == null) {
				LOGGER.info("Seek to beginning since no offset was found");
				consumer.seekToBeginning(Collections.singletonList(kafkaPartition));
			} else {
				consumer.seek(kafkaPartition, kafkaOffsetMeta);
			}
			final long newPosition = consumer.position(kafkaPartition);
			LOGGER.info("Partition '{}' has new position '{}'", kafkaPartition, newPosition);
			// Called after each rewind, because records from the committed position onward will be
			// delivered again.
			messageBuilder.reset();
			LOGGER.info("Resetting message builder");
		}
	}

	/**
	 * Try to commit the provided offset if necessary
	 *
	 * @param consumer       the associated kafka consumer
	 * @param topicPartition the concerned topic partition
	 * @param offset         the latest indexed offset
	 * @return true if the offset was committed.
	 * @throws IOException
	 */
	protected static boolean tryCommitSynchronizedKafkaOffsets(Consumer<String, BusMessageProtos.Chunk> consumer,
			TopicPartition topicPartition, long offset) throws IOException {
		final Map<TopicPartition, OffsetAndMetadata> toCommit = new HashMap<>();
		// Kafka's committed offset names the next record to read, so a last indexed offset of 42
		// is committed as 43.
		final OffsetAndMetadata newKafkaMetadata = new OffsetAndMetadata(offset + 1);
		final OffsetAndMetadata existingMeta = consumer.committed(Collections.singleton(topicPartition))
				.get(topicPartition);
		// Commits only on a change: if 43 is already committed, this returns false without
		// committing. A missing committed entry is null, which never equals, so it gets committed.
		if (!newKafkaMetadata.equals(existingMeta)) {
			toCommit.put(topicPartition, newKafkaMetadata);
		}
		if (toCommit.size() > 0) {
			consumer.commitSync(toCommit);
			return true;
		} else {
			return false;
		}
	}

	private static String topicToOffsetCheckpoint(String topic) {
		// e.g. topic "orders" gives the key "KAFKA_TOPIC_OFFSET_orders".
		return String.format(KV_KAFKA_TOPIC_OFFSET_PATTERN, topic);
	}

	public Producer<String, BusMessageProtos.Chunk> getKafkaProducer() {
		return producer;
	}

}
