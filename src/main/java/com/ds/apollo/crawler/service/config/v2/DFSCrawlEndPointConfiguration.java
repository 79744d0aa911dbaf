/*
 * Describes a DFS endpoint by a server URL, an index unit id and a list of properties. The typed
 * copy constructor copies the two strings and rebuilds the property list from each element's
 * copy(). The setters and with-methods change this object and hand back the same instance. accept
 * dispatches to the DFS visitor method. equals and hashCode first require the same class through
 * the base, then compare all three fields.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DFSCrawlEndPointConfiguration extends CrawlEndPointConfiguration {
    String indexUnitId;
    List<Property> properties;
    String serverUrl;

    public DFSCrawlEndPointConfiguration() {
    }

    /**
     * Only the base part is taken over, and it has no state, so all three fields stay null.
     * Overload resolution picks this constructor whenever the argument is declared as the base
     * type.
     */
    public DFSCrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
        super(other);
    }

    public DFSCrawlEndPointConfiguration(DFSCrawlEndPointConfiguration other) {
        super(other);
        this.indexUnitId = other.getIndexUnitId();
        // The property list is rebuilt rather than shared. Non-null items go through
        // Property.copy() and nulls remain nulls, so edits to the copy's list do not reach the
        // original's list.
        if(other.getProperties() != null) {
            properties = new ArrayList<>();
            for(Property item : other.getProperties()) {
                properties.add(item != null ? item.copy() : null);
            }
        } else {
            properties = null;
        }
        this.serverUrl = other.getServerUrl();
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

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public DFSCrawlEndPointConfiguration copy() {
        return new DFSCrawlEndPointConfiguration(this);
    }

    public DFSCrawlEndPointConfiguration withIndexUnitId(String indexUnitId) {
        this.indexUnitId = indexUnitId;
        return this;
    }

    /**
     * The varargs form always yields a fresh ArrayList, so zero arguments give an empty list. A
     * null array is not allowed and throws NullPointerException when the loop reads it.
     */
    public DFSCrawlEndPointConfiguration withProperties(Property... properties) {
        this.properties = new ArrayList<>();
        for(Property item : properties) {
            this.properties.add(item);
        }
        return this;
    }

    /**
     * The List form stores the reference it gets, so a list changed later by the caller changes
     * this configuration and its hash.
     */
    public DFSCrawlEndPointConfiguration withProperties(List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public DFSCrawlEndPointConfiguration withServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitDFSCrawlEndPointConfiguration(this);
    }

    @Override
    public int hashCode() {
        // Objects.hash starts at 1 and multiplies by 31 before adding each field. With all three
        // fields null it gives 29791, so the result is 61 * 19 + 29791 = 30950.
        return 61 * super.hashCode() + Objects.hash(indexUnitId, properties, serverUrl);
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

        DFSCrawlEndPointConfiguration other = (DFSCrawlEndPointConfiguration)obj;

        // A missing property list and an empty one are not equal, because Objects.equals(null,
        // emptyList) is false.
        return Objects.equals(this.indexUnitId, other.indexUnitId) &&
                Objects.equals(this.properties, other.properties) &&
                Objects.equals(this.serverUrl, other.serverUrl);
    }

    @Override
    public String toString() {
        return "DFSCrawlEndPointConfiguration{" +
                "indexUnitId=" + indexUnitId +
                ", properties=" + properties +
                ", serverUrl=" + serverUrl +
                "}";
    }
}
