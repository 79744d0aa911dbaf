/*
 * Request holder wrapping a whole tenant crawl configuration for registration or update, plus an
 * internal API version hash, with public fields and accessors.
 */
package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;

/**
 * Describes how to register or update a tenant.
 */
public class RegisterOrUpdateCrawlConfigurationParameters {

    /**
     * Held by reference, since the setter stores the given configuration without copying it.
     */
    public TenantCrawlConfiguration tenantCrawlConfiguration;
    public int internalApiVersionHash;

    public TenantCrawlConfiguration getTenantCrawlConfiguration() {
        return tenantCrawlConfiguration;
    }

    public void setTenantCrawlConfiguration(TenantCrawlConfiguration tenantCrawlConfiguration) {
        this.tenantCrawlConfiguration = tenantCrawlConfiguration;
    }

    public int getInternalApiVersionHash() {
        return internalApiVersionHash;
    }

    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
