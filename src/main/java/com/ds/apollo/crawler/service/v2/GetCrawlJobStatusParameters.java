/*
 * Request holder identifying one crawl job by its identifier and tenant, plus an internal API
 * version hash; the fields are public and also reachable through getters and setters.
 */
package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to get the status of a crawl job.
 */
public class GetCrawlJobStatusParameters {

    public String crawlJobId;
    public String tenant;
    /**
     * A primitive int, so an unset value reads as 0, not null.
     */
    public int internalApiVersionHash;

    public String getCrawlJobId() {
        return crawlJobId;
    }

    public void setCrawlJobId(String crawlJobId) {
        this.crawlJobId = crawlJobId;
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
