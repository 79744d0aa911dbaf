/*
 * Kafka value serializer that writes a Chunk as its protobuf bytes, the counterpart of
 * KafkaChunkDeserializer; configure and close do nothing.
 */
package com.ds.bus.indexer.source.kafka;

import com.ds.bus.message.BusMessageProtos;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

public class KafkaChunkSerializer implements Serializer<BusMessageProtos.Chunk> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {

    }

    @Override
    public byte[] serialize(String topic, BusMessageProtos.Chunk data) {
        return data.toByteArray();
    }

    @Override
    public void close() {

    }
}
