package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to get the statuses of the crawl jobs of a tenant.
 */
public class GetCrawlJobsStatusesParameters {

    /**
     * Null until set. The field is public, so it can change without going through the setter.
     */
    public String tenant;
    /**
     * Primitive int, so it is zero when never set.
     */
    public int internalApiVersionHash;

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public int getInternalApiVersionHash() {
        return internalApiVersionHash;
    }

    /**
     * Only stores the value; nothing here checks it.
     */
    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
