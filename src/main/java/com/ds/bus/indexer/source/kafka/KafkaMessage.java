/*
 * Adapts a consumed Kafka record to the IChunk view: each accessor reads the matching field of the
 * record's Chunk value on every call. The record itself stays reachable, so its offset and topic
 * can be used after processing.
 */
package com.ds.bus.indexer.source.kafka;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IChunk;
import com.google.protobuf.ByteString;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaMessage implements IChunk {

  @Nonnull
  private final ConsumerRecord<String, BusMessageProtos.Chunk> record;

  public KafkaMessage(ConsumerRecord<String, BusMessageProtos.Chunk> record) {
    // The record must carry a non-null value, because every accessor dereferences it;
    // KafkaMessageSource.poll drops null-valued records before wrapping them.
    this.record = Objects.requireNonNull(record, "record");
  }

  public ConsumerRecord<String, BusMessageProtos.Chunk> getConsumerRecord() {
    return record;
  }

  @Override
  public String getIdentifier() {
    return record.value().getIdentifier();
  }

  @Override
  public int getChunkId() {
    return record.value().getChunkId();
  }

  @Override
  public int getNbChunk() {
    return record.value().getNbChunks();
  }

  @Override
  public ByteString getSerializedMessage() {
    return record.value().getSerializedMessage();
  }
}
