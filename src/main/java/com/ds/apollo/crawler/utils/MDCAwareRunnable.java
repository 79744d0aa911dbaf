package com.ds.apollo.crawler.utils;

import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.MDC;

/**
 * Runs _run with the MDC captured when this object was built, then restores the MDC the executing
 * thread had before.
 */
public abstract class MDCAwareRunnable implements Runnable {

    @Nullable
    private final Map<String, String> parentContext;

    public MDCAwareRunnable() {
        this.parentContext = MDC.getCopyOfContextMap();
    }

    @Override
    public final void run() {

        final Map<String, String> currentContext = MDC.getCopyOfContextMap();

        if (null != parentContext) {
            MDC.setContextMap(parentContext);
        }

        try {
            _run();
        } finally {
            
            // If the thread had no MDC before, the parent context is left in place afterwards.
            if (null != currentContext) {
                MDC.setContextMap(currentContext);
            }
        }
    }

    protected abstract void _run();
}
