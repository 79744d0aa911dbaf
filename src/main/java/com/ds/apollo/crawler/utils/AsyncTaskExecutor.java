/*
 * Runs one fixed Runnable on its own single daemon thread, so callers can start it without
 * blocking and stop it later. The constructor builds the named thread factory and the executor.
 * Each execute call queues another run of the same task, and terminate stops the executor through
 * ExecutorServiceHelper.
 */
package com.ds.apollo.crawler.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class AsyncTaskExecutor {
    
    private final Logger logger;
    private final Runnable task;
    
    private final ExecutorService executor;
    
    public AsyncTaskExecutor(final Logger logger, final Runnable runnable, final String threadNamePrefix) {
        this.logger = Objects.requireNonNull(logger, "logger");
        
        this.task = Objects.requireNonNull(runnable, "task");
        
        Strings.requireNotNullOrEmpty(threadNamePrefix, "threadGroupName");
        
        final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(threadNamePrefix + "-%d");
        threadFactoryBuilder.setDaemon(true);
        threadFactoryBuilder.setUncaughtExceptionHandler(new LogUncaughtExceptionHandler(logger));
        
        // Threads are named prefix-0, prefix-1 and so on. Because execute is used rather than
        // submit, a task failure reaches the logging handler.
        this.executor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
    }
    
    public void execute() {
        this.executor.execute(this.task);
    }
    
    public void terminate() {
        // A zero delay means shutdownNow interrupts running work almost at once, then waits up to
        // 30 seconds for it to stop.
        ExecutorServiceHelper.shutdown(logger, this.executor, 0, TimeUnit.SECONDS);
    }
    
}
