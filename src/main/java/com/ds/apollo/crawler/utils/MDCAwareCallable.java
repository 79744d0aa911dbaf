package com.ds.apollo.crawler.utils;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.slf4j.MDC;

/**
 * Runs _call with the MDC captured when this object was built, usually on the submitting thread,
 * then puts back the worker's own MDC, or clears it if the worker had none.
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
            
            if (null != current) {
                MDC.setContextMap(current);
            } else {
                MDC.clear();
            }
            
        }
    }

    protected abstract V _call() throws Exception;
}
