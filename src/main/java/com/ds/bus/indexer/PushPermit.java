/*
 * Limits how many pushes run at once with one static fair semaphore shared by every permit, sized
 * by PUSH_PERMITS_COUNT. acquirePushPermit blocks until a permit is free and returns an object
 * whose close releases it. expired only reports whether the validity duration has passed and
 * releases nothing.
 */
package com.ds.bus.indexer;

import java.io.Closeable;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushPermit implements Closeable {

	private static final Logger LOGGER = LoggerFactory.getLogger(PushPermit.class);
	/**
	 * Fairness makes waiting threads receive permits in arrival order.
	 */
	private static final Semaphore semaphore = new Semaphore(IndexerConstants.Index.PUSH_PERMITS_COUNT, true);

	private final long acquiredTimeNs;
	private final long expirationTimeNs;
	private final AtomicBoolean closed = new AtomicBoolean(false);

	/**
	 * Timestamps come from System.nanoTime, so they are meaningful only as differences within this
	 * JVM.
	 */
	private PushPermit(long now) {
		this.acquiredTimeNs = now;
		this.expirationTimeNs = now + IndexerConstants.Index.PUSH_PERMIT_VALIDITY_DURATION_NS;

		LOGGER.debug("Available PUSH_PERMITS_COUNT = {}", IndexerConstants.Index.PUSH_PERMITS_COUNT);
	}

	public long getAcquiredDurationNs() {
		long now = System.nanoTime();
		return now - this.acquiredTimeNs;
	}

	public boolean expired() {
		long now = System.nanoTime();
		return now > this.expirationTimeNs;
	}

	@Override
	public void close() {
		// The atomic flag makes a repeated close a no-op, so one permit cannot release the
		// semaphore twice.
		if (this.closed.compareAndSet(false, true)) {
			long now = System.nanoTime();
			long durationNs = now - this.acquiredTimeNs;
			LOGGER.info("Release push permit '{}', kept it {}s from {}",
					this.acquiredTimeNs,
					Duration.ofNanos(durationNs).getSeconds(),
					Thread.currentThread().getName());

			semaphore.release();
		}
	}

	public static PushPermit acquirePushPermit() throws InterruptedException {
		long startTimeNs = System.nanoTime();
		semaphore.acquire();
		long now = System.nanoTime();
		// getSeconds truncates, so a 1.9 s wait is logged as 1 s.
		long waitedInSecond = Duration.ofNanos(now - startTimeNs).getSeconds();
		// The acquisition nanoTime also serves as the permit's identifier in the acquire and
		// release log lines.
		LOGGER.info("Acquired push permit '{}', waited {}s, from {}", now, waitedInSecond, Thread.currentThread().getName());
		return new PushPermit(now);
	}

}
