/*
 * Request holder naming the tenant whose registered crawl configuration is read, along with an
 * internal API version hash, as public fields with accessors.
 */
package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to get the crawl configuration registered for a tenant.
 */
public class GetRegisteredCrawlConfigurationParameters {

    public String tenant;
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

    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
