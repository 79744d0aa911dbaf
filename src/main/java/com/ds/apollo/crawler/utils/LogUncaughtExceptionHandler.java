/*
 * Thread handler that logs uncaught exceptions at error level. An exception that matches a
 * configured class is logged only at trace.
 */
package com.ds.apollo.crawler.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

public class LogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Nonnull
    private final Logger logger;

    @Nonnull
    private final List<Class<?>> swallowedExceptions;

    public LogUncaughtExceptionHandler(@Nonnull final Logger logger, final Class<?>... swallowedExceptions) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.swallowedExceptions = Arrays.asList(swallowedExceptions);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {

        for (final Class<?> swallowedException : this.swallowedExceptions) {

            // isInstance also matches subclasses, and the first match wins. If no classes are
            // given, nothing is swallowed.
            if (swallowedException.isInstance(e)) {
                // SLF4J takes a Throwable in the last array slot as the exception, so the stack
                // trace is logged after both placeholders are filled.
                logger.trace("*** Swallowed uncaught exception for thread '{}': {}", new Object[] { t.getName(), e.getMessage(), e });
                return;
            }

        }

        logger.error("*** Uncaught exception for thread '{}': {}", new Object[] { t.getName(), e.getMessage(), e });
    }
}
