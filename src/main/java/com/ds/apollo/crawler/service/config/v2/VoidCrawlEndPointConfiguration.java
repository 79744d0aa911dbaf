package com.ds.apollo.crawler.service.config.v2;

/**
 * An endpoint that sends nowhere. It has no fields, so the base hashCode and equals are enough.
 */
public class VoidCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    public VoidCrawlEndPointConfiguration() {
    }

    /**
     * Takes any endpoint type, and only what the base constructor copies is carried over.
     */
    public VoidCrawlEndPointConfiguration(CrawlEndPointConfiguration other) {
        super(other);
    }

    @Override
    public VoidCrawlEndPointConfiguration copy() {
        return new VoidCrawlEndPointConfiguration(this);
    }

    /**
     * Dispatches to the visit method for this endpoint type.
     */
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitVoidCrawlEndPointConfiguration(this);
    }

    @Override
    public String toString() {
        return "VoidCrawlEndPointConfiguration{" +
                "}";
    }
}
