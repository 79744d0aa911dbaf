package com.ds.bus.message.data;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.proto.MessageProtoWrapper;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store for chunks. This store is base on an internal map associating message identifier with all
 * received chunks.
 * <p>
 * Complexity: Linear iterator on the internal map at each {@link #getAndRemoveAllCompleted()} call.
 * Linear in the number of chunks associated to a specific message identifier.
 * <p>
 * Not thread safe.
 *
 */
@NotThreadSafe
public class ChunkStore {
    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkStore.class);

    /**
     * Chunk store. Associate message identifier with a an array of received chunks.
     */
    @Nonnull
    private final Map<String, IChunk[]> chunksStore = new LinkedHashMap<>();

    /**
     * Add the given chunk received trough the bus. A duplicate chunk is logged and replaces the
     * previous one.
     *
     * @param chunk
     *            Chunk received.
     */
    public void add(IChunk chunk) {
        // All checks run before compute, so an invalid chunk never creates or changes an entry.
        if (chunk.getIdentifier() == null || chunk.getIdentifier().length() == 0) {
            throw new IllegalArgumentException("Invalid chunk identifier: '" + chunk.toString() + "'");
        }
        if (chunk.getNbChunk() < 1) {
            throw new IllegalArgumentException("Invalid chunk: nbChunk MUST BE " + "greater than or equals to 1: '" + chunk.toString() + "'");
        }
        if (chunk.getChunkId() < 0 || chunk.getChunkId() >= chunk.getNbChunk()) {
            throw new IllegalArgumentException("Invalid chunk id: '" + chunk.toString() + "'");
        }
        // The first chunk seen for an identifier fixes the array length. The array index is the
        // chunk id, so the array is already in concatenation order.
        this.chunksStore.compute(chunk.getIdentifier(), (identifier, chunks) -> {
            if (chunks == null) {
                chunks = new IChunk[chunk.getNbChunk()];
            }
            // A duplicate is logged and replaces the earlier chunk rather than being rejected.
            if (chunks[chunk.getChunkId()] != null) {
                LOGGER.warn("Chunk '{}' has already been added for message '{}'", chunk.getChunkId(), chunk.getIdentifier());
            }
            chunks[chunk.getChunkId()] = chunk;
            return chunks;
        });
    }

    /**
     * Give and remove all completed messages. This method parse the entire internal store and will
     * return the messages rebuilt from the concatenation of their chunks.
     *
     * @return List of complete messages, removed from this store.
     * @throws InvalidProtocolBufferException
     *             Unable to parse stored message.
     */
    public List<IMessage> getAndRemoveAllCompleted() throws InvalidProtocolBufferException {
        final List<IMessage> retValue = new ArrayList<>();

        ByteString serializedMsg = null;
        // LinkedHashMap keeps insertion order, so complete messages come back in the order their
        // first chunk arrived. iterator.remove avoids ConcurrentModificationException.
        for (Iterator<Map.Entry<String, IChunk[]>> iterator = this.chunksStore.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<String, IChunk[]> entry = iterator.next();

            // Reset on each pass so the debug output for one message never shows the previous
            // message's hash.
            serializedMsg = null;
            try {
                final boolean complete = this.isComplete(entry.getValue());
                if (complete) {
                    if (entry.getValue().length > 1) {
                        // Concatenation follows array order, which is chunk id order.
                        serializedMsg = ByteString.copyFrom(Arrays.asList(entry.getValue()).stream().map(chunk -> chunk.getSerializedMessage()).collect(Collectors.toList()));
                    } else {
                        // A single chunk's bytes are used as they are, with no copy.
                        serializedMsg = entry.getValue()[0].getSerializedMessage();
                    }
                }
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Message '{}' is '{}':{}{}", entry.getKey(), complete ? "complete" : "incomplete", System.lineSeparator(),
                        createChunksDebugString(entry.getKey(), entry.getValue(), serializedMsg));
                }
                if (complete) {
                    // The entry is removed before parsing, so a message that fails to parse is
                    // dropped and logged, and it is not seen again on later calls.
                    iterator.remove();
                    LOGGER.trace("Removed complete message '{}'", entry.getKey());
                    final BusMessageProtos.Message msg = BusMessageProtos.Message.parseFrom(serializedMsg);
                    retValue.add(new MessageProtoWrapper(msg));
                }
            } catch (final Exception e) {
                // Errors are logged per message, so the remaining entries are still processed.
                LOGGER.error("An error happened while deserializing message '{}': '{}'{}{}", entry.getKey(),
                    e.getMessage(),
                    System.lineSeparator(),
                    createChunksDebugString(entry.getKey(), entry.getValue(), serializedMsg),
                    e);
            }
        }

        return retValue;
    }

    /**
     * Tell if the message with the given identifier is complete (no missing chunk).
     *
     * @return true if the message is complete.
     */
    boolean isComplete(String messageIdentifier) {
        // An unknown identifier yields null, and requireNonNull then throws NullPointerException.
        return isComplete(this.chunksStore.get(messageIdentifier));
    }

    /**
     * Tell if the given chunks of a message are complete (no missing chunk).
     *
     * @return true if the message is complete.
     */
    boolean isComplete(IChunk[] chunks) {
        Objects.requireNonNull(chunks, "chunks");

        // Any null slot means that chunk id has not been received yet.
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get and remove the chunks associated with the given message identifier. Will throw a {@link RuntimeException} if no chunks can be found
     * associated with this identifier
     *
     * @param messageIdentifier
     *            message identifier
     * @return the merged message associated with all chunks.
     * @throws InvalidProtocolBufferException
     *             Unable to create the {@link BusMessageProtos.Message} from the {@link IChunk} objects.
     */
    IMessage getAndRemove(String messageIdentifier) throws InvalidProtocolBufferException {
        Objects.requireNonNull(messageIdentifier, "identifier");

        // The entry is removed before parsing, so it is gone even if parsing throws.
        final IChunk[] chunks = this.chunksStore.remove(messageIdentifier);
        if (chunks == null) {
            throw new IllegalStateException("Missing chunks for identifier '" + messageIdentifier + "'");
        }

        return new MessageProtoWrapper(BusMessageProtos.Message.parseFrom(ByteString.copyFrom(Arrays.asList(chunks).stream().map(chunk -> chunk.getSerializedMessage()).collect(Collectors.toList()))));
    }

    /**
     * Create debug string for logging.
     *
     * @param messageIdentifier
     *            Message identifier.
     * @param chunks
     *            Chunks list received for the given message identifier.
     * @param mergedMessage
     *            Merged chunks into one message.
     * @return String representation of the given parameters.
     */
    private static final String createChunksDebugString(String messageIdentifier, IChunk[] chunks, ByteString mergedMessage) {
        MessageDigest sha1;
        try {
            // SHA-1 only feeds the debug text; if it is unavailable, the per-chunk hashes are left
            // out.
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (final Exception e) {
            sha1 = null;
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chunks.length; i++) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            final IChunk chunk = chunks[i];
            sb.append("Chunk-");
            sb.append(messageIdentifier);
            sb.append("-[");
            // Shows a one-based position for display, while the id line below shows the zero-based
            // chunk id.
            sb.append(i + 1);
            sb.append("/");
            sb.append(chunks.length);
            sb.append("]=");
            if (chunk != null) {
                sb.append("{");
                sb.append(System.lineSeparator());
                sb.append("\tid='");
                sb.append(chunk.getChunkId());
                sb.append("'");
                sb.append(System.lineSeparator());
                sb.append("\tnbChunk='");
                sb.append(chunk.getNbChunk());
                sb.append("'");
                sb.append(System.lineSeparator());
                sb.append("\tidentifier='");
                sb.append(chunk.getIdentifier());
                sb.append("'");
                sb.append(System.lineSeparator());
                if (sha1 != null) {
                    sha1.reset();
                    // Per-chunk hashes let a corrupt reassembly be traced to one specific chunk.
                    sha1.update(chunk.getSerializedMessage().toByteArray());
                    sb.append("\tserializedMsgSHA1='");
                    sb.append(Hex.encodeHexString(sha1.digest()));
                    sb.append("'");
                    sb.append(System.lineSeparator());
                }
                sb.append("}");
            } else {
                sb.append("NULL");
            }
        }
        if (mergedMessage != null) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sha1.reset();
            sha1.update(mergedMessage.toByteArray());
            sb.append("MessageBytesSHA1=");
            sb.append(Hex.encodeHexString(sha1.digest()));
            sb.append("'");
        }
        return sb.toString();
    }
}
