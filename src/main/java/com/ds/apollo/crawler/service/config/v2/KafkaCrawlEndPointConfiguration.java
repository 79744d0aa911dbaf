/*
 * Describes a Kafka endpoint by a topic, a list of broker server URLs and a list of properties.
 * Default construction starts serverUrls as an empty list, but the other fields start null. The
 * typed copy constructor gives the copy its own lists: properties are copied element by element,
 * and the URL strings are shared because they are immutable. accept reaches the Kafka visitor
 * method. equals and hashCode need the same class and then compare all three fields.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KafkaCrawlEndPointConfiguration extends CrawlEndPointConfiguration {
    List<Property> properties;
    /**
     * The only field with an initializer, so a new instance has an empty URL list rather than
     * null. The copy constructor and setServerUrls can still set it to null.
     */
    List<String> serverUrls = new ArrayList<>();
    String topic;

    public KafkaCrawlEndPointConfiguration() {
    }

    /**
     * Copies nothing from the argument, because the base copy step has no state. After this,
     * serverUrls is the initial empty list and the other two fields are null.
     */
    public KafkaCrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
        super(other);
    }

    public KafkaCrawlEndPointConfiguration(KafkaCrawlEndPointConfiguration other) {
        super(other);
        if(other.getProperties() != null) {
            properties = new ArrayList<>();
            for(Property item : other.getProperties()) {
                properties.add(item != null ? item.copy() : null);
            }
        } else {
            properties = null;
        }
        // A fresh list receives the same String references in order. A null source list makes this
        // field null, which replaces the empty list from the initializer.
        if(other.getServerUrls() != null) {
            serverUrls = new ArrayList<>();
            for(String item : other.getServerUrls()) {
                serverUrls.add(item);
            }
        } else {
            serverUrls = null;
        }
        this.topic = other.getTopic();
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<String> getServerUrls() {
        return serverUrls;
    }

    public void setServerUrls(List<String> serverUrls) {
        this.serverUrls = serverUrls;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public KafkaCrawlEndPointConfiguration copy() {
        return new KafkaCrawlEndPointConfiguration(this);
    }

    public KafkaCrawlEndPointConfiguration withProperties(Property... properties) {
        this.properties = new ArrayList<>();
        for(Property item : properties) {
            this.properties.add(item);
        }
        return this;
    }

    public KafkaCrawlEndPointConfiguration withProperties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    /**
     * Discards the old URLs and builds a new list from the arguments. No arguments give an empty
     * list, and a null array throws NullPointerException.
     */
    public KafkaCrawlEndPointConfiguration withServerUrls(String... serverUrls) {
        this.serverUrls = new ArrayList<>();
        for(String item : serverUrls) {
            this.serverUrls.add(item);
        }
        return this;
    }

    /**
     * Stores the caller's list directly, so later changes to it are seen here.
     */
    public KafkaCrawlEndPointConfiguration withServerUrls(List<String> serverUrls) {
        this.serverUrls = serverUrls;
        return this;
    }

    public KafkaCrawlEndPointConfiguration withTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitKafkaCrawlEndPointConfiguration(this);
    }

    @Override
    public int hashCode() {
        // For a default instance, properties and topic are null and serverUrls is empty with hash
        // 1. The steps are 31, then 31 * 31 + 1 = 962, then 962 * 31 = 29822, so the result is
        // 1159 + 29822 = 30981.
        return 61 * super.hashCode() + Objects.hash(properties, serverUrls, topic);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        if(!super.equals(obj)) {
            return false;
        }

        KafkaCrawlEndPointConfiguration other = (KafkaCrawlEndPointConfiguration)obj;

        // Both lists are compared element by element in order. An empty URL list never equals a
        // null one, so a default instance and a copy of an instance with null URLs differ.
        return Objects.equals(this.properties, other.properties) &&
                Objects.equals(this.serverUrls, other.serverUrls) &&
                Objects.equals(this.topic, other.topic);
    }

    @Override
    public String toString() {
        return "KafkaCrawlEndPointConfiguration{" +
                "properties=" + properties +
                ", serverUrls=" + serverUrls +
                ", topic=" + topic +
                "}";
    }
}
