/*
 * Stops an executor in two stages. First an orderly shutdown waits up to the given delay. Then a
 * forced shutdownNow waits up to a further 30 seconds and logs an error if threads are still
 * running.
 */
package com.ds.apollo.crawler.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class ExecutorServiceHelper {
    
    private ExecutorServiceHelper() {
        
    }
    
    public final static void shutdown(final Logger logger, final ExecutorService executorService, final long delay, final TimeUnit delayTimeUnit) {
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(delay, delayTimeUnit)) {
                executorService.shutdownNow();
                if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
                    logger.error("ExecutorService did not terminate");
                }
            }
        } catch (InterruptedException e) {
            // Forces shutdown and sets the interrupt flag again, so the caller still sees the
            // interruption.
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
    
}
