/*
 * Abstract base for the endpoint kinds. It holds no state and defines copy() and accept(Visitor)
 * for the subclasses to implement. Its equals and hashCode treat every instance of the same class
 * as equal, and subclasses build on them for their own fields.
 */
package com.ds.apollo.crawler.service.config.v2;

public abstract class CrawlEndPointConfiguration {
    public CrawlEndPointConfiguration() {
    }

    public CrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
    }

    public abstract CrawlEndPointConfiguration copy();

    public abstract <T> T accept(Visitor<T> v);

    @Override
    public int hashCode() {
        // A constant, so all instances with no state of their own hash alike. Subclasses multiply
        // it by 61 before adding their field hashes.
        return 19;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "CrawlEndPointConfiguration{" +
                "}";
    }

    /**
     * Has one method per endpoint kind, so a new subtype needs a new method here and in every
     * implementation.
     */
    public interface Visitor<T> {
        T visitCloudDFSCrawlEndPointConfiguration(CloudDFSCrawlEndPointConfiguration source);
        T visitCloudKafkaCrawlEndPointConfiguration(CloudKafkaCrawlEndPointConfiguration source);
        T visitDFSCrawlEndPointConfiguration(DFSCrawlEndPointConfiguration source);
        T visitKafkaCrawlEndPointConfiguration(KafkaCrawlEndPointConfiguration source);
        T visitVoidCrawlEndPointConfiguration(VoidCrawlEndPointConfiguration source);
    }
}
