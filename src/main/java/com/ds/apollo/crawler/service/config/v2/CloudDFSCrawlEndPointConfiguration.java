/*
 * Describes a cloud DFS endpoint by an index unit id and a list of properties. The copy
 * constructor rebuilds the property list from each element's copy(), while the setters and the
 * List overload of withProperties store the caller's list itself. accept routes a visitor to its
 * DFS-cloud method, and equals and hashCode add these two fields to the stateless base.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudDFSCrawlEndPointConfiguration extends CrawlEndPointConfiguration {
    String indexUnitId;
    List<Property> properties;

    public CloudDFSCrawlEndPointConfiguration() {
    }

    /**
     * This overload runs only the base copy step, which copies no state, so indexUnitId and
     * properties stay null. Java picks it over the typed copy constructor whenever the argument's
     * static type is the base class.
     */
    public CloudDFSCrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
        super(other);
    }

    public CloudDFSCrawlEndPointConfiguration(CloudDFSCrawlEndPointConfiguration other) {
        super(other);
        this.indexUnitId = other.getIndexUnitId();
        // The copy gets its own list: each non-null Property is replaced by its copy() and null
        // entries stay null, so the order and size are kept.
        if(other.getProperties() != null) {
            properties = new ArrayList<>();
            for(Property item : other.getProperties()) {
                properties.add(item != null ? item.copy() : null);
            }
        } else {
            properties = null;
        }
    }

    public String getIndexUnitId() {
        return indexUnitId;
    }

    public void setIndexUnitId(String indexUnitId) {
        this.indexUnitId = indexUnitId;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    @Override
    public CloudDFSCrawlEndPointConfiguration copy() {
        return new CloudDFSCrawlEndPointConfiguration(this);
    }

    public CloudDFSCrawlEndPointConfiguration withIndexUnitId(String indexUnitId) {
        this.indexUnitId = indexUnitId;
        return this;
    }

    /**
     * This builds a new list from the arguments, so calling it with no arguments leaves an empty
     * list, not null. An explicit null array throws NullPointerException in the loop.
     */
    public CloudDFSCrawlEndPointConfiguration withProperties(Property... properties) {
        this.properties = new ArrayList<>();
        for(Property item : properties) {
            this.properties.add(item);
        }
        return this;
    }

    /**
     * The caller's list is kept without copying, so changes made to it later show up here and in
     * equals and hashCode.
     */
    public CloudDFSCrawlEndPointConfiguration withProperties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitCloudDFSCrawlEndPointConfiguration(this);
    }

    @Override
    public int hashCode() {
        // The base hash is always 19, so with both fields null this gives 61 * 19 + 961 = 1159 +
        // 961 = 2120.
        return 61 * super.hashCode() + Objects.hash(indexUnitId, properties);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        // After the two checks above, the base equals always returns true; it is kept so that any
        // state added to the base class is compared too.
        if(!super.equals(obj)) {
            return false;
        }

        CloudDFSCrawlEndPointConfiguration other = (CloudDFSCrawlEndPointConfiguration)obj;

        return Objects.equals(this.indexUnitId, other.indexUnitId) &&
                Objects.equals(this.properties, other.properties);
    }

    @Override
    public String toString() {
        return "CloudDFSCrawlEndPointConfiguration{" +
                "indexUnitId=" + indexUnitId +
                ", properties=" + properties +
                "}";
    }
}
