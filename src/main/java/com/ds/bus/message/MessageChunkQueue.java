package com.ds.bus.message;

import com.ds.bus.message.BusMessageProtos.Chunk;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Thread safe message queue.
 *
 */
@ThreadSafe
public class MessageChunkQueue {
    /**
     * Internal queue size.
     */
    private static final int MESSAGE_QUEUE_SIZE = 1000;
    /**
     * Poisoned object, use it to end threads (to unblock the {@link #poll(long, TimeUnit)} method)
     */
    private static final Chunk POISON;

    static {
        // The poison is a chunk with only this identifier set. isPoison compares by protobuf value
        // equality, not by reference.
        Chunk.Builder builder = Chunk.newBuilder();
         builder.setIdentifier("__MESSAGE_CHUNK_QUEUE_POISON__");
        POISON = builder.build();
    }

    /**
     * Internal queue.
     */
    private final BlockingQueue<Chunk> messageQueue = new ArrayBlockingQueue<>(MESSAGE_QUEUE_SIZE);

    /**
     * @see BlockingQueue#drainTo(Collection, int)
     */
    public int drainTo(Collection<? super Chunk> c, int maxElements) {
        // This does not block. A drained poison must be detected by the caller with isPoison.
        return this.messageQueue.drainTo(c, maxElements);
    }

    /**
     * Tell if the given object is the poisoned object sent with {@link #poison()} method.
     *
     * @see #poison()
     *
     * @param object
     *            Object to check.
     * @return True if the given object is the poisoned object sent with {@link #poison()} method.
     */
    public boolean isPoison(Chunk object) {
        return POISON.equals(object);
    }

    /**
     * Send a poison object to end threads that will call the method {@link #poll(long, TimeUnit)}
     * .
     *
     * @see #isPoison(Chunk)
     *
     * @throws InterruptedException
     *             Interruption.
     */
    public void poison() throws InterruptedException {
        // The poison goes through the bounded queue of 1000 entries, so this blocks while the
        // queue is full and lands behind chunks already queued.
        this.put(POISON);
    }

    /**
     * @see BlockingQueue#poll(long, TimeUnit)
     */
    public Chunk poll(long timeout, TimeUnit unit) throws InterruptedException {
        // Returns null on timeout, which is distinct from the poison.
        return this.messageQueue.poll(timeout, unit);
    }

    /**
     * @see BlockingQueue#put(Object)
     */
    public void put(Chunk object) throws InterruptedException {
        this.messageQueue.put(object);
    }

}
