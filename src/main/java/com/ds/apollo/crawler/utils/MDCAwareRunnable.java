package com.ds.apollo.crawler.utils;

import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.MDC;

/**
 * Runs _run with the MDC captured when this object was built, then restores the MDC the executing
 * thread had before, or clears it if it had none.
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
            
            if (null != currentContext) {
                MDC.setContextMap(currentContext);
            } else {
                MDC.clear();
            }
        }
    }

    protected abstract void _run();
}
