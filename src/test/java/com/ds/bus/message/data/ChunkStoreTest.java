/*
 * Expects ChunkStore.add to throw IllegalArgumentException for a chunk with an empty identifier or
 * with a chunk id outside 0 to nbChunks minus one, such as 2 or -1 for two chunks. Each case uses
 * a new store.
 */
package com.ds.bus.message.data;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ds.bus.message.BusMessageProtos.Chunk;
import com.ds.bus.message.proto.ChunkProtoWrapper;

import org.junit.jupiter.api.Test;

class ChunkStoreTest {

    @Test
    void refusesChunkWithoutIdentifierOrWithIdOutOfRange() {
        for (Chunk c : new Chunk[] {chunk("", 0, 1), chunk("m", 2, 2), chunk("m", -1, 2)}) {
            assertThrows(IllegalArgumentException.class, () -> new ChunkStore().add(new ChunkProtoWrapper(c)));
        }
    }

    private static Chunk chunk(String id, int chunkId, int nbChunks) {
        return Chunk.newBuilder().setIdentifier(id).setChunkId(chunkId).setNbChunks(nbChunks).build();
    }
}
