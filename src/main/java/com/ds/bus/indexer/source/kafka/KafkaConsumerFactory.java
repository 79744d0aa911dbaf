/*
 * Builds Kafka consumers for String keys and Chunk values. create layers the group and polling
 * settings from createKafkaConsumerProperties over the bootstrap and deserializer settings from
 * createGlobalKafkaProperties, then constructs the KafkaConsumer. Offsets are never
 * auto-committed. The boolean only picks where a group with no committed offset starts reading.
 */
package com.ds.bus.indexer.source.kafka;

import static org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.MAX_POLL_RECORDS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG;

import com.ds.bus.indexer.IndexerConstants;

import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

public class KafkaConsumerFactory {

  private KafkaConsumerFactory() {
  }

  /**
   * Creates default Kafka properties valid across consumers and producers.
   *
   * @throws java.lang.NullPointerException if the server addresses are null
   */
  public static Properties createGlobalKafkaProperties(List<String> kafkaServerAddresses) {
    Objects.requireNonNull(kafkaServerAddresses, "serverAddresses");
    final Properties props = new Properties();
    // Addresses are joined into one bootstrap string, e.g. ["h1:9092", "h2:9092"] becomes
    // "h1:9092,h2:9092"; an empty list gives an empty string.
    props.put(BOOTSTRAP_SERVERS_CONFIG, kafkaServerAddresses.stream().collect(Collectors.joining(",")));
    try {
      // Class objects are stored rather than class names; Kafka accepts either form for these
      // settings.
      props.put(KEY_DESERIALIZER_CLASS_CONFIG, Class.forName(StringDeserializer.class.getName()));
      props.put(VALUE_DESERIALIZER_CLASS_CONFIG, Class.forName(KafkaChunkDeserializer.class.getName()));
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("Failed to load Kafka Producer serializers", e);
    }
    return props;
  }

  private static Properties createKafkaConsumerProperties(List<String> kafkaServerAddresses, String consumerGroupId,
      boolean isAutomaticOffsetCommit) {
    Objects.requireNonNull(consumerGroupId, "consumerGroupId");
    final Properties props = KafkaConsumerFactory.createGlobalKafkaProperties(kafkaServerAddresses);
    props.put(GROUP_ID_CONFIG, consumerGroupId);
    props.put(MAX_POLL_RECORDS_CONFIG, IndexerConstants.Kafka.MAX_POLL_RECORDS);
    // Manual offset commit
    props.put(ENABLE_AUTO_COMMIT_CONFIG, Boolean.FALSE.toString());

    // The reset policy applies only when the group has no valid committed offset: true starts from
    // the earliest retained record, false from the end of the log.
    if (isAutomaticOffsetCommit) {
      props.put(AUTO_OFFSET_RESET_CONFIG, IndexerConstants.Kafka.OFFSET_RESET_EARLIEST);
    } else {
      props.put(AUTO_OFFSET_RESET_CONFIG, IndexerConstants.Kafka.OFFSET_RESET_LATEST);
    }

    props.put(MAX_POLL_INTERVAL_MS_CONFIG, IndexerConstants.Kafka.MAX_POLL_INTERVAL_MS_CONFIG);
    props.put(SESSION_TIMEOUT_MS_CONFIG, IndexerConstants.Kafka.SESSION_TIMEOUT_MS_CONFIG);
    props.put(HEARTBEAT_INTERVAL_MS_CONFIG, IndexerConstants.Kafka.HEARTBEAT_INTERVAL_MS_CONFIG);
    return props;
  }

  /**
   * The wildcard return type hides the String key and Chunk value types set by the configured
   * deserializers.
   */
  public static Consumer<?, ?> create(List<String> kafkaServerAddresses, String consumerGroupId,
      boolean isAutomaticOffsetCommit) {
    final Properties props =
        KafkaConsumerFactory.createKafkaConsumerProperties(kafkaServerAddresses, consumerGroupId, isAutomaticOffsetCommit);
    return new KafkaConsumer<>(props);
  }
}
