package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.CrawlStrategy;

/**
 * Describes how to start a monitored crawl.
 */
public class StartMonitoredCrawlParameters {

    /**
     * Defaults to 300000 ms, which is five minutes.
     */
    public Long maxMonitorIntervalInMilli = 300000L;
    /**
     * Null until set; holds an InitialCrawlStrategy or a MaintenanceCrawlStrategy.
     */
    public CrawlStrategy crawlStrategy;
    /**
     * Null until set, unlike the interval, which starts at its default.
     */
    public String tenant;
    /**
     * Primitive int, so it is zero when never set.
     */
    public int internalApiVersionHash;

    /**
     * The maximum interval of time between two consecutive monitoring updates.
     **/
    public Long getMaxMonitorIntervalInMilli() {
        return maxMonitorIntervalInMilli;
    }

    /**
     * The maximum interval of time between two consecutive monitoring updates.
     **/
    public void setMaxMonitorIntervalInMilli(Long maxMonitorIntervalInMilli) {
        // Boxed Long: passing null replaces the five-minute default with null, and unboxing the
        // getter's result then throws NullPointerException.
        this.maxMonitorIntervalInMilli = maxMonitorIntervalInMilli;
    }

    public CrawlStrategy getCrawlStrategy() {
        return crawlStrategy;
    }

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
