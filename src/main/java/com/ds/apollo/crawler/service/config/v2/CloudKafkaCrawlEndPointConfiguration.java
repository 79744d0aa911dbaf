/*
 * Describes a cloud Kafka endpoint by a topic and a list of properties. Copying goes through the
 * typed copy constructor, which rebuilds the property list element by element, whereas the setters
 * and the List overload of withProperties keep the caller's list. accept sends a visitor to its
 * Kafka-cloud method, and equality needs the same class plus equal properties and topic.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudKafkaCrawlEndPointConfiguration extends CrawlEndPointConfiguration {
    List<Property> properties;
    String topic;

    public CloudKafkaCrawlEndPointConfiguration() {
    }

    /**
     * Takes only the base part, which has no fields, so properties and topic stay null. This
     * constructor is chosen when the argument is declared as the base type, even if it is really a
     * cloud Kafka instance.
     */
    public CloudKafkaCrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
        super(other);
    }

    public CloudKafkaCrawlEndPointConfiguration(CloudKafkaCrawlEndPointConfiguration other) {
        super(other);
        // The new list holds each element's copy() in the same order; null entries are carried
        // over as null, and a null list stays null.
        if(other.getProperties() != null) {
            properties = new ArrayList<>();
            for(Property item : other.getProperties()) {
                properties.add(item != null ? item.copy() : null);
            }
        } else {
            properties = null;
        }
        this.topic = other.getTopic();
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public CloudKafkaCrawlEndPointConfiguration copy() {
        return new CloudKafkaCrawlEndPointConfiguration(this);
    }

    /**
     * Always replaces the old list with a new one, and an empty argument list gives an empty list.
     * Passing a null array fails with NullPointerException.
     */
    public CloudKafkaCrawlEndPointConfiguration withProperties(Property... properties) {
        this.properties = new ArrayList<>();
        for(Property item : properties) {
            this.properties.add(item);
        }
        return this;
    }

    public CloudKafkaCrawlEndPointConfiguration withProperties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public CloudKafkaCrawlEndPointConfiguration withTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitCloudKafkaCrawlEndPointConfiguration(this);
    }

    @Override
    public int hashCode() {
        // For example, with properties and topic both null, Objects.hash gives 961 and the result
        // is 61 * 19 + 961 = 2120.
        return 61 * super.hashCode() + Objects.hash(properties, topic);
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

        CloudKafkaCrawlEndPointConfiguration other = (CloudKafkaCrawlEndPointConfiguration)obj;

        // List equality compares the elements pairwise in order, so the same properties in a
        // different order make the configurations unequal.
        return Objects.equals(this.properties, other.properties) &&
                Objects.equals(this.topic, other.topic);
    }

    @Override
    public String toString() {
        return "CloudKafkaCrawlEndPointConfiguration{" +
                "properties=" + properties +
                ", topic=" + topic +
                "}";
    }
}
