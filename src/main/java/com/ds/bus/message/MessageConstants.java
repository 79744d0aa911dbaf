package com.ds.bus.message;

/**
 * Constants about message and that can be shared between publishers and connectors.
 *
 */
public class MessageConstants {
    /**
     * Maximum size of a message chunk, in bytes.
     */
    public static final int MESSAGE_CHUNK_MAX_SIZE_BYTES = 1_000_000;

    /**
     * Private constructor, static access only.
     */
    private MessageConstants() {}
}
