package com.ds.apollo.crawler.utils;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.slf4j.MDC;

/**
 * Runs _call with the MDC captured when this object was built, usually on the submitting thread,
 * then puts back the worker's own MDC.
 */
public abstract class MDCAwareCallable<V> implements Callable<V> {

    @Nullable
    private final Map<String, String> parentContext;

    public MDCAwareCallable() {
        parentContext = MDC.getCopyOfContextMap();
    }

    @Override
    public final V call() throws Exception {
        
        final Map<String, String> current = MDC.getCopyOfContextMap();

        if (null != parentContext) {
            MDC.setContextMap(parentContext);
        }

        try {
            return _call();
        } finally {
            
            // If the worker had no MDC at all, the parent context stays on the thread after the
            // call.
            if (null != current) {
                MDC.setContextMap(current);
            }
            
        }
    }

    protected abstract V _call() throws Exception;
}
