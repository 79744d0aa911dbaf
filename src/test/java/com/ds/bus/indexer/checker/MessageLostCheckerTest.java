/*
 * Checks the per-crawler bitset of missing increments that MessageLostChecker keeps. After
 * increments 0 and 4, bits 1 to 3 are expected missing (0b1110). Receiving 2 clears bit 2
 * (0b1010). Receiving 4 a second time must throw MessageLostException.
 */
package com.ds.bus.indexer.checker;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.Message;
import com.ds.bus.message.MessageIdGenerator;
import com.ds.bus.message.proto.MessageProtoWrapper;

import java.util.BitSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MessageLostCheckerTest {
    private final String crawler = UUID.randomUUID().toString();
    private final MessageLostChecker checker = new MessageLostChecker();

    @Test
    void flagsGapAndThrowsOnRepeatOfCurrentIncrement() throws Exception {
        check(0);
        check(4);
        assertEquals(BitSet.valueOf(new long[] {0b1110}), checker.getMissingMessages().get(crawler));
        check(2);
        assertEquals(BitSet.valueOf(new long[] {0b1010}), checker.getMissingMessages().get(crawler));
        assertThrows(MessageLostException.class, () -> check(4));
    }

    private void check(int increment) throws MessageLostException {
        // Only the identifier is set on the message; it carries the crawler and the increment
        // through MessageIdGenerator.build.
        checker.check(new MessageProtoWrapper(Message.newBuilder().setIdentifier(MessageIdGenerator.build(crawler, increment)).build()));
    }
}
