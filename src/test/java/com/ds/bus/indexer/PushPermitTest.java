/*
 * Takes every push permit, then checks that a permit closed twice frees exactly one slot. One more
 * acquire then succeeds, and the next one blocks until another permit is closed.
 */
package com.ds.bus.indexer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class PushPermitTest {

    @Test
    void closeReleasesItsSlotOnce() throws Exception {
        // Acquires run on the executor so a blocked call can be waited on with a time limit
        // instead of hanging the test thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final List<PushPermit> held = new ArrayList<>();
        try {
            for (int i = 0; i < IndexerConstants.Index.PUSH_PERMITS_COUNT; i++) {
                held.add(PushPermit.acquirePushPermit());
            }
            final PushPermit first = held.remove(0);
            first.close();
            // The second close must not free a second slot, or the acquire below would not block.
            first.close();
            held.add(executor.submit(PushPermit::acquirePushPermit).get(5, TimeUnit.SECONDS));

            final Future<PushPermit> waiting = executor.submit(PushPermit::acquirePushPermit);
            // With no slot free, the acquire is still blocked after 300 ms.
            assertThrows(TimeoutException.class, () -> waiting.get(300, TimeUnit.MILLISECONDS));
            held.remove(0).close();
            held.add(waiting.get(5, TimeUnit.SECONDS));
        } finally {
            // Every held permit is closed so the slots return to the pool, and shutdownNow
            // interrupts any acquire that is still blocked.
            held.forEach(PushPermit::close);
            executor.shutdownNow();
        }
    }
}
