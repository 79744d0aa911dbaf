/*
 * Kafka value deserializer that parses each record's bytes as a protobuf Chunk; configure and
 * close do nothing.
 */
package com.ds.bus.indexer.source.kafka;

import com.ds.bus.message.BusMessageProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

public class KafkaChunkDeserializer implements Deserializer<BusMessageProtos.Chunk> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {

    }

    @Override
    public BusMessageProtos.Chunk deserialize(String topic, byte[] data) {
        try {
            return BusMessageProtos.Chunk.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            // The message text decodes the raw bytes with the platform default charset.
            throw new RuntimeException("Failed to parse input message proto data bytes " + new String(data));
        }
    }

    @Override
    public void close() {

    }
}
