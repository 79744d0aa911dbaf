package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.CrawlStrategy;

/**
 * Describes how to start a crawl.
 * <p>
 * The crawl strategy is either an initial crawl or a maintenance crawl.
 */
public class StartCrawlParameters {

    /**
     * Null until set; holds an InitialCrawlStrategy or a MaintenanceCrawlStrategy.
     */
    public CrawlStrategy crawlStrategy;
    /**
     * Null until set; no check is made here, so null and empty tenants are stored as given.
     */
    public String tenant;
    /**
     * Primitive int, so it is zero when never set.
     */
    public int internalApiVersionHash;

    public CrawlStrategy getCrawlStrategy() {
        return crawlStrategy;
    }

    /**
     * Any CrawlStrategy is accepted; nothing here limits it to the two kinds the class comment
     * names.
     */
    public void setCrawlStrategy(CrawlStrategy crawlStrategy) {
        this.crawlStrategy = crawlStrategy;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public int getInternalApiVersionHash() {
        return internalApiVersionHash;
    }

    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
