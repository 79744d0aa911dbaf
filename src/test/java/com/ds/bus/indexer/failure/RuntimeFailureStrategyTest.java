/*
 * Expects RuntimeFailureStrategy.onFailure to throw a RuntimeException that holds the given
 * exception itself as its cause and names the transaction id in its message.
 */
package com.ds.bus.indexer.failure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class RuntimeFailureStrategyTest {

    @Test
    void throwsWithTheCause() {
        final IOException cause = new IOException("down");
        final RuntimeException e = assertThrows(RuntimeException.class, () -> new RuntimeFailureStrategy().onFailure("tx-1", cause));
        assertSame(cause, e.getCause());
        assertTrue(e.getMessage().contains("tx-1"));
    }
}
