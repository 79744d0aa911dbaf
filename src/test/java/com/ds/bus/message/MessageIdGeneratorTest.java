/*
 * Expects ids from one generator to share a crawler id and to carry increments counting up from 0.
 * An id made by build must give its increment back, and ids that are not in the generated form
 * must be refused.
 */
package com.ds.bus.message;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageIdGeneratorTest {

    @Test
    void parsesGeneratedIdsAndRefusesMalformedOnes() {
        MessageIdGenerator generator = new MessageIdGenerator();
        String first = generator.generate();
        String second = generator.generate();
        String crawler = MessageIdGenerator.getCrawlerId(first);
        assertEquals(crawler, MessageIdGenerator.getCrawlerId(second));
        assertEquals(0, MessageIdGenerator.getMessageIncrement(first));
        assertEquals(1, MessageIdGenerator.getMessageIncrement(second));
        assertEquals(7, MessageIdGenerator.getMessageIncrement(MessageIdGenerator.build(crawler, 7)));

        // A non-numeric increment makes an id invalid. The getters throw IllegalArgumentException
        // for ids such as "crawler_1" or a bare crawler id.
        assertFalse(MessageIdGenerator.isValidMessageId(crawler + "_x"));
        assertThrows(IllegalArgumentException.class, () -> MessageIdGenerator.getMessageIncrement("crawler_1"));
        assertThrows(IllegalArgumentException.class, () -> MessageIdGenerator.getCrawlerId(crawler));
    }
}
