package com.ds.bus.message.data;

import com.google.protobuf.ByteString;

/**
 * A chunk represent a part of a serialized message that has been chunked to not exceed a maximum
 * size.
 * <p>
 * Chunk id start at 0 and end at ( 'chunks total number' - 1 );
 *
 */
public interface IChunk extends IIdentifiable {
    /**
     * Zero-based; ChunkStore rejects values outside 0 to getNbChunk() - 1.
     */
    public int getChunkId();

    public int getNbChunk();

    public ByteString getSerializedMessage();
}
