/*
 * Exposes one protobuf Chunk record through the IChunk interface by reading each field straight
 * from the wrapped message; the chunk id, chunk count, identifier and serialized bytes come back
 * as the protobuf getters give them.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IChunk;
import com.google.protobuf.ByteString;

import java.util.Objects;

import javax.annotation.Nonnull;

public class ChunkProtoWrapper implements IChunk {
    @Nonnull
    private final BusMessageProtos.Chunk protoChunk;

    public ChunkProtoWrapper(BusMessageProtos.Chunk protoChunk) {
        // A null message fails here at construction, which lets every getter below use the message
        // without a null check.
        this.protoChunk = Objects.requireNonNull(protoChunk, "protoChunk");
    }

    @Override
    public int getChunkId() {
        return protoChunk.getChunkId();
    }

    @Override
    public String getIdentifier() {
        return protoChunk.getIdentifier();
    }

    @Override
    public int getNbChunk() {
        return protoChunk.getNbChunks();
    }

    @Override
    public ByteString getSerializedMessage() {
        return protoChunk.getSerializedMessage();
    }

    @Override
    public String toString() {
        return protoChunk.toString();
    }
}
