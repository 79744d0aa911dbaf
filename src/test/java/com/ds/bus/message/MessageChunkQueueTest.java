/*
 * Expects MessageChunkQueue to hand chunks back in the order they were put, by poll or by drainTo,
 * with the poison marker queued behind them. drainTo with a limit of 2 stops before the marker, so
 * only the next poll returns it, and isPoison tells the marker apart from a real chunk.
 */
package com.ds.bus.message;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.Chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MessageChunkQueueTest {

    @Test
    void handsChunksBackInOrderAndRecognizesPoison() throws Exception {
        MessageChunkQueue queue = new MessageChunkQueue();
        List<Chunk> chunks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            chunks.add(Chunk.newBuilder().setIdentifier("m").setChunkId(i).setNbChunks(3).build());
            queue.put(chunks.get(i));
        }
        queue.poison();
        assertEquals(chunks.get(0), queue.poll(1, TimeUnit.SECONDS));
        List<Chunk> drained = new ArrayList<>();
        assertEquals(2, queue.drainTo(drained, 2));
        assertEquals(chunks.subList(1, 3), drained);
        assertFalse(queue.isPoison(drained.get(0)));
        assertTrue(queue.isPoison(queue.poll(1, TimeUnit.SECONDS)));
    }
}
