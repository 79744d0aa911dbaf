/*
 * Checks that MessageBuilder reassembles a chunked message whose chunks arrive in reverse order
 * over two calls. Nothing is returned until the last missing chunk is given; then exactly the
 * original message comes back.
 */
package com.ds.bus.indexer;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.ChunkFactory;
import com.ds.bus.message.MessageIdGenerator;
import com.ds.bus.message.proto.ChunkProtoWrapper;
import com.ds.bus.message.proto.MessageProtoWrapper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class MessageBuilderTest {

    @Test
    void rebuildsChunkedMessageFedOutOfOrder() throws Exception {
        Item item = Item.newBuilder().setIdentifier("doc").putAttributes("text", Value.newBuilder().setString("x".repeat(5000)).build()).build();
        Message message = Message.newBuilder().setIdentifier(new MessageIdGenerator().generate()).setSimpleOrder(Order.newBuilder().setItem(item)).build();
        List<ChunkProtoWrapper> chunks = ChunkFactory.chunk(LoggerFactory.getLogger(getClass()), message, 1000).stream()
                .map(ChunkProtoWrapper::new).collect(Collectors.toList());
        // 5000 characters of text cut at 1000 gives six chunks.
        assertEquals(6, chunks.size());
        // After reversing, the first chunk arrives last, so the first call gets every chunk but
        // that one.
        Collections.reverse(chunks);

        MessageBuilder builder = new MessageBuilder();
        builder.withChunks(chunks.subList(0, 5));
        // Five of six chunks are not enough to build anything.
        assertTrue(builder.tryBuildMessages().isEmpty());
        builder.withChunks(chunks.subList(5, 6));
        assertEquals(List.of(new MessageProtoWrapper(message)), builder.tryBuildMessages());
    }
}
