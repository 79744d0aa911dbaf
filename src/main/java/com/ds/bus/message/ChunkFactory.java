package com.ds.bus.message;

import com.ds.bus.message.BusMessageProtos.Chunk;
import com.ds.bus.message.BusMessageProtos.Message;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

/**
 * Factory to create chunks ready to be sent from raw Message.
 *
 */
public class ChunkFactory {
    /**
     * Split the given message into several chunks if the message size is not smaller than
     * 999000 bytes.
     *
     * @param message
     *            Protobuf message.
     * @return List of chunks or only one element if the message size is smaller than 999000 bytes.
     */
    public static List<Chunk> chunk(@Nonnull Logger logger, @Nonnull Message message) {
        // The default of 999,000 bytes is 1,000 below
        // MessageConstants.MESSAGE_CHUNK_MAX_SIZE_BYTES.
        return chunk(logger, message, 999000);
    }

    /**
     * Split the given message into several chunks if the message size is not smaller than the given
     * value.
     *
     * @see #chunk(Logger, Message)
     *
     * @param message
     *            Protobuf message.
     * @param chunkMaxSizeInBytes
     *            Maximum size for one chunk.
     * @return List of chunks.
     * @throws IllegalArgumentException
     *             If the given chunk max size is equal or lower than zero.
     */
    public static List<Chunk> chunk(@Nonnull Logger logger, @Nonnull Message message, int chunkMaxSizeInBytes) {
        // Zero would divide by zero when counting chunks, and a negative value would never move
        // the loop forward.
        if (chunkMaxSizeInBytes <= 0) {
            throw new IllegalArgumentException("chunkMaxSizeInBytes MUST BE greater than 0");
        }

        final List<Chunk> chunks = new ArrayList<>();
        final Chunk.Builder chunkBuilder = Chunk.newBuilder();

        final String messageId = message.getIdentifier();
        final ByteString serializedMsg = message.toByteString();
        if (logger.isTraceEnabled()) {
            logger.trace("Chunk Message '{}' [size='{}']", messageId, bytesToString(serializedMsg.size()));
        }

        // The test is strictly smaller. A message of exactly the limit takes the split branch but
        // still yields one chunk. An empty message gives one chunk with an empty payload.
        if (serializedMsg.size() < chunkMaxSizeInBytes) {
            // no need to cut the message in a lot of subset
            logger.trace("Message size is less than chunk max value, create only one chunk");

            chunkBuilder.setIdentifier(messageId);
            chunkBuilder.setSerializedMessage(serializedMsg);
            // only one chunk
            chunkBuilder.setChunkId(0);
            chunkBuilder.setNbChunks(1);
            chunks.add(chunkBuilder.build());
        } else {
            // Item details are only for the log line; a message without a simple order item logs
            // "unknown".
            String itemType = "unknown";
            String itemIdentifier = "unknown";
            if (message.hasSimpleOrder() && message.getSimpleOrder().hasItem()) {
                itemType = message.getSimpleOrder().getItem().getType();
                itemIdentifier = message.getSimpleOrder().getItem().getIdentifier();
            }
            logger.info("Message size for item id : '{}' and type : '{}' is higher than chunk max value, create several chunks [size='{}', chunkMaxSize='{}']",
                itemIdentifier, itemType, bytesToString(serializedMsg.size()), bytesToString(chunkMaxSizeInBytes));

            final int msgSize = serializedMsg.size();
            // This is ceiling division. For example, 2,500,000 bytes with a 1,000,000 limit gives
            // 2 + 1 = 3 chunks, and the last one holds 500,000 bytes.
            final int nbTotalChunks = (msgSize / chunkMaxSizeInBytes) + (msgSize % chunkMaxSizeInBytes == 0 ? 0 : 1);
            // Chunk ids run from 0 to nbTotalChunks - 1 in byte order, which is the order
            // ChunkStore concatenates them in.
            for (int index = 0, chunkId = 0; index < msgSize; index = index + chunkMaxSizeInBytes, chunkId++) {
                final int endIndex = (index + chunkMaxSizeInBytes) > msgSize ? msgSize : index + chunkMaxSizeInBytes;
                chunkBuilder.setIdentifier(messageId);
                chunkBuilder.setChunkId(chunkId);
                chunkBuilder.setNbChunks(nbTotalChunks);
                chunkBuilder.setSerializedMessage(serializedMsg.substring(index, endIndex));
                chunks.add(chunkBuilder.build());
                // The builder is reused, so it is cleared after each build to carry nothing into
                // the next chunk.
                chunkBuilder.clear();
            }
        }

        return chunks;
    }

    /**
     * Convert given size to readable string.
     * <p>
     * For example: 5123 to '5.123KB'
     *
     * @param size
     *            Size.
     * @return String corresponding to size.
     */
    private static final String bytesToString(long size) {
        // Units are decimal (powers of 1,000), truncated to three digits: 5123 gives "5.123KB" and
        // 2,500,000 gives "2.500MB".
        if (size < 1_000L) {
            return Long.toString(size) + "B";
        }
        if (size < 1_000_000L) {
            return String.format("%d.%03dKB", size / 1000, size % 1000);
        }
        // Each step drops the lowest three digits before formatting, so the fraction is always in
        // thousandths of the printed unit.
        size /= 1000;
        if (size < 1_000_000L) {
            return String.format("%d.%03dMB", size / 1000, size % 1000);
        }
        size /= 1000;
        if (size < 1_000_000L) {
            return String.format("%d.%03dGB", size / 1000, size % 1000);
        }
        size /= 1000;
        if (size < 1_000_000L) {
            return String.format("%d.%03dTB", size / 1000, size % 1000);
        }
        size /= 1000;
        if (size < 1_000_000L) {
            return String.format("%d.%03dPB", size / 1000, size % 1000);
        }
        size /= 1000;
        return String.format("%d.%03dEB", size / 1000, size % 1000);
    }

    /**
     * Private constructor, static access only.
     */
    private ChunkFactory() {}
}
