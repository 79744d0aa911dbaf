/*
 * Tracks, for each crawler id, the highest message increment seen and a BitSet of increments that
 * were skipped over, so gaps and repeats in the message stream can be detected. check(IMessage)
 * reads the crawler id and increment from the message id, first clears that increment from the
 * missing set, then compares it with the stored offset. On a crawler's first message, every lower
 * increment is marked missing. A gap marks the increments in between, and a repeat of the current
 * offset throws. The list variant sorts messages by increment and feeds them one at a time, and
 * missing sets are logged at most once per five-minute window.
 */
package com.ds.bus.indexer.checker;

import com.ds.bus.message.MessageIdGenerator;
import com.ds.bus.message.data.IMessage;

import java.time.Duration;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class MessageLostChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageLostChecker.class);
	/**
	 * One timer is shared by all crawler ids, so a report for one crawler suppresses reports for
	 * every other crawler until the window elapses again.
	 */
	long lastPrintedMissingMessagesInNS = System.nanoTime();

	public static final long ELAPSED_TIME_IN_NS_BETWEEN_PRINTED_MISSING_MESSAGE = Duration.ofSeconds(300).toNanos(); // 5
																														// minute
	private final Map<String, Integer> offsets = new HashMap<>();
	/**
	 * Bit i set means increment i was skipped and has not arrived since; getMissingMessages hands
	 * out this live map, not a copy.
	 */
	private final Map<String, BitSet> missingMessages = new HashMap<>();

	public Map<String, BitSet> getMissingMessages() {
		return missingMessages;
	}

	public void check(IMessage message) throws MessageLostException {
		final String messageId = message.getIdentifier();
		if (!MessageIdGenerator.isValidMessageId(messageId)) {
			return;
		}
		final String crawlerId = MessageIdGenerator.getCrawlerId(messageId);
		final int increment = MessageIdGenerator.getMessageIncrement(messageId);
		// Done before the offset comparison, so a late message that fills an earlier gap leaves
		// the missing set even though it is below the current offset.
		updateMissingMessage(crawlerId, increment);
		if (!offsets.containsKey(crawlerId)) {
			offsets.put(crawlerId, increment);
			// First message of a crawler: every increment from 0 up to this one is marked missing,
			// e.g. a first increment of 3 sets bits 0, 1 and 2.
			addMissingMessage(crawlerId, -1, increment);
		} else {
			final int previousOffset = offsets.get(crawlerId);
			if (increment < previousOffset) {
				LOGGER.warn("Messages order mismatch for crawlerId={}. Received messageId={}, currentOffset={}",
						crawlerId, increment, previousOffset);
			} else if (increment == previousOffset) {
				throw new MessageLostException("Two messages has been received with the same offset : " + messageId);

			} else if (increment - previousOffset != 1) {
				LOGGER.warn("Messages order mismatch for crawlerId={}. Received messageId={}, currentOffset={}",
						crawlerId, increment, previousOffset);
				// Example: current offset 5 and increment 8 set bits 6 and 7.
				addMissingMessage(crawlerId, previousOffset, increment);
			}
			// A lower increment never moves the stored offset back.
			if (increment > previousOffset) {
				offsets.put(crawlerId, increment);
			}
		}
		printMissingMessages(crawlerId);
	}

	private void addMissingMessage(String crawlerId, int previousOffset, int increment) {
		BitSet messageIds = missingMessages.get(crawlerId);
		if (messageIds == null) {
			messageIds = new BitSet();
		}
		for (int i = previousOffset + 1; i < increment; i++) {
			messageIds.set(i);
		}
		missingMessages.put(crawlerId, messageIds);
	}

	private void updateMissingMessage(final String crawlerId, final int increment) {
		BitSet missingMessagesForCrawlerId = missingMessages.get(crawlerId);
		if (missingMessagesForCrawlerId == null) {
			missingMessagesForCrawlerId = new BitSet();
		}
		if (missingMessagesForCrawlerId.get(increment)) {
			// remove it because this message is processed
			missingMessagesForCrawlerId.clear(increment);
			LOGGER.debug("The message with increment={} was missing and is being processed", increment);
			missingMessages.put(crawlerId, missingMessagesForCrawlerId);
		}

	}

	public void check(List<IMessage> messages) throws MessageLostException {

		final List<IMessage> validMessages = messages.stream()
				.filter(m -> MessageIdGenerator.isValidMessageId(m.getIdentifier())).sorted(
						Comparator.comparing(m -> MessageIdGenerator.getMessageIncrement(m.getIdentifier())))
				.collect(Collectors.toList());
		for (final IMessage message : validMessages) {
			check(message);
		}

	}

	private void printMissingMessages(String crawlerId) {
		final Duration duration = Duration.ofNanos(System.nanoTime() - lastPrintedMissingMessagesInNS);
		if (duration.toNanos() > ELAPSED_TIME_IN_NS_BETWEEN_PRINTED_MISSING_MESSAGE) {
			BitSet messageIds = missingMessages.get(crawlerId);
			if (messageIds.cardinality() > 0)
				LOGGER.info("Message(s) with id(s)={} produce by crawlerId={} is(are) missing or never produced",
						messageIds, crawlerId);
			lastPrintedMissingMessagesInNS = System.nanoTime();
		}
	}

}
