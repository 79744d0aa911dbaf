package com.ds.bus.message;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Bus message id generator.
 * <p>
 * Bus message id are composed of two parts: "crawler_id"_"counter_value".
 * <ul>
 * <li>"crawler_id" is a random UUID generated when this generator is created and used to identify the associated crawler</li>
 * <li>"counter_value" is a sequential number that starts at zero for every generator</li>
 * </ul>
 *
 */
@ThreadSafe
public class MessageIdGenerator {
    /**
     * Crawler id length (random UUID).
     */
    private static final int CRAWLER_ID_LENGTH = 36;
    /**
     * Length of a valid splitted message id; we have to have 2 parts.
     */
    private static final int SPLIT_LENGTH = 2;
    /**
     * Separator.
     */
    private static final String SEPARATOR = "_";
    /**
     * Splitter.
     */
    private static final Splitter SPLITTER = Splitter.on(SEPARATOR);

    /**
     * Crawler identifier.
     */
    @Nonnull
    private final String crawlerId = UUID.randomUUID().toString();
    /**
     * Message identifier's counter.
     */
    @Nonnull
    private final AtomicLong counter = new AtomicLong();

    /**
     * Generate a new sequential message identifier, given the crawlerID and the next 'counter'
     * value.
     * <p>
     * The generated text is something like: "crawler_id_1"
     *
     * @return New message identifier.
     */
    public String generate() {
        // The first id is "<uuid>_0". getAndIncrement keeps ids unique across threads.
        return this.crawlerId + SEPARATOR + this.counter.getAndIncrement();
    }

    /**
     * Bindable build method to be able to split then build again message id.
     *
     * @param crawlerId
     * @param nextMsgId
     * @return Message id.
     */
    public static String build(String crawlerId, int nextMsgId) {
        // Uses the same format as generate, so getCrawlerId and getMessageIncrement can split the
        // result back.
        return crawlerId + SEPARATOR + nextMsgId;
    }

    /**
     * Give the associated crawler identifier that created the given message.
     *
     * @param messageId
     *            Message identifier.
     * @throws IllegalArgumentException
     *             If given message identifier is not valid.
     * @return Crawler identifier.
     * @see #isValidMessageId(String)
     */
    public static String getCrawlerId(String messageId) {
        // A UUID string holds hyphens but no underscore, so a generated id splits into exactly two
        // parts.
        List<String> splitted = SPLITTER.splitToList(messageId);
        if (!isValidMessageId(splitted)) {
            throw new IllegalArgumentException("Input message id is not valid: '" + messageId + "'");
        }
        return splitted.get(0);
    }

    /**
     * Give the message identifier's increment number of the generated message.
     *
     * @param messageId
     *            Message identifier.
     * @throws IllegalArgumentException
     *             If given message identifier is not valid.
     * @return Message identifier's increment number.
     * @see #isValidMessageId(String)
     */
    public static int getMessageIncrement(String messageId) {
        List<String> splitted = SPLITTER.splitToList(messageId);
        if (!isValidMessageId(splitted)) {
            throw new IllegalArgumentException("Input message id is not valid: '" + messageId + "'");
        }
        return Integer.parseInt(splitted.get(1));
    }

    /**
     * Check that the given message id is a valid one (this can be the case for example if you are
     * checking old formatted messages ids).
     *
     * @param msgId
     *            Message identifier to check.
     * @return True if message valid.
     */
    public static boolean isValidMessageId(String msgId) {
        // An empty string splits into one empty part and is invalid. A null id makes the Guava
        // splitter throw instead of returning false.
        return isValidMessageId(SPLITTER.splitToList(msgId));
    }

    /**
     * Check that the given string is numeric
     *
     * @return true if the input is not null and can be converted to Double
     */
    private static boolean isNumeric(String s) {
        // Double.parseDouble would throw NullPointerException on null, which the catch below does
        // not handle.
        if (s == null) {
            return false;
        }
        try {
            Double.parseDouble(s);
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Check that the given message id is a valid one (this can be the case for example if you are
     * checking old formatted messages ids).
     *
     * @param messageId
     *            The splitted message id to check.
     * @return True if message valid.
     */
    private static boolean isValidMessageId(List<String> messageId) {
        // There must be exactly two parts, so an extra underscore anywhere gives three and fails.
        boolean isValid = messageId.size() == SPLIT_LENGTH;

        if (isValid) {
            // 36 is the length of UUID.toString(): 32 hex digits plus 4 hyphens.
            isValid &= messageId.get(0).length() == CRAWLER_ID_LENGTH;
        }
        if (isValid) {
            // This only runs once the size check has passed, so get(1) exists.
            isValid &= isNumeric(messageId.get(1));
        }
        return isValid;
    }
}
