/*
 * Wraps a single crawl endpoint configuration of any subtype. copy() clones it polymorphically, so
 * the copy's endpoint has the same runtime class, while the setter and
 * withCrawlEndPointConfiguration store the given object itself.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.Objects;

public class CrawlConfiguration {
    CrawlEndPointConfiguration crawlEndPointConfiguration;

    public CrawlConfiguration() {
    }

    public CrawlConfiguration(CrawlConfiguration other) {
        // A null endpoint is copied as null instead of being dereferenced.
        this.crawlEndPointConfiguration = other.getCrawlEndPointConfiguration() != null ? other.getCrawlEndPointConfiguration().copy() : null;
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }

    public void setCrawlEndPointConfiguration(CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
    }

    public CrawlConfiguration copy() {
        return new CrawlConfiguration(this);
    }

    public CrawlConfiguration withCrawlEndPointConfiguration(CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
        return this;
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value is 31 + that value's hash, or 31 when it is null. An empty DFS
        // endpoint hashing to 30950 gives 30981.
        return Objects.hash(crawlEndPointConfiguration);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        CrawlConfiguration other = (CrawlConfiguration)obj;

        return Objects.equals(this.crawlEndPointConfiguration, other.crawlEndPointConfiguration);
    }

    @Override
    public String toString() {
        return "CrawlConfiguration{" +
                "crawlEndPointConfiguration=" + crawlEndPointConfiguration +
                "}";
    }
}
