/*
 * Request holder naming a source tenant and a target tenant for moving crawl resources, plus an
 * internal API version hash, as public fields with accessors.
 */
package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to move the crawl resources of a tenant to another tenant.
 */
public class MoveCrawlResourcesParameters {

    public String tenant;
    /**
     * The receiving tenant, while the source is held in tenant above.
     */
    public String targetTenant;
    public int internalApiVersionHash;

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    public int getInternalApiVersionHash() {
        return internalApiVersionHash;
    }

    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
