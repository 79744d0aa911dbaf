/*
 * Builds a KafkaProducer for String keys and Chunk values. Caller-supplied properties are checked
 * against Kafka's known producer config names and copied in first. The fixed settings are put
 * after them, so bootstrap servers, client id, retries, acks and serializers always replace any
 * caller values.
 */
package com.ds.bus.indexer.source.kafka;

import static org.apache.kafka.clients.producer.ProducerConfig.ACKS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.CLIENT_ID_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.RETRIES_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG;

import com.ds.bus.message.BusMessageProtos;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;

public class KafkaProducerFactory {

	private KafkaProducerFactory() {
	}

	public static KafkaProducer<String, BusMessageProtos.Chunk> create(String clientID, List<String> kafkaServerAddresses,
			Map<String, String> additionalProducerProperties) {
		final Properties props = new Properties();

		if (additionalProducerProperties != null) {
			for (String propertyKey : additionalProducerProperties.keySet()) {
				// Any key Kafka does not recognise aborts creation with IllegalArgumentException;
				// a null map skips the check entirely.
				if (ProducerConfig.configNames().contains(propertyKey)) {
					props.putAll(additionalProducerProperties);
				} else {
					throw new IllegalArgumentException(
							"Invalid or unsupported Kafka producer property '" + propertyKey + "'");
				}
			}

		}

		props.put(BOOTSTRAP_SERVERS_CONFIG, kafkaServerAddresses.stream().collect(Collectors.joining(",")));
		props.put(CLIENT_ID_CONFIG, clientID);
		props.put(RETRIES_CONFIG, Integer.MAX_VALUE);
		// "-1" is Kafka's equivalent of "all": a send is acknowledged only once every in-sync
		// replica has it, on top of Integer.MAX_VALUE retries.
		props.put(ACKS_CONFIG, "-1");

		try {
			props.put(KEY_SERIALIZER_CLASS_CONFIG, Class.forName(StringSerializer.class.getName()));
			props.put(VALUE_SERIALIZER_CLASS_CONFIG, Class.forName(KafkaChunkSerializer.class.getName()));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Failed to load Kafka Producer serializers", e);
		}
		return new KafkaProducer<>(props);
	}

}
