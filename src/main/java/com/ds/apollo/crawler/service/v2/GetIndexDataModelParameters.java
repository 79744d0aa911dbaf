/*
 * Holds the inputs of the data-model call: the tenant, whether to include cross-tenant fragments,
 * and a version hash. Each is a public field with a plain getter and setter.
 */
package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to get a tenant search index DataModel.
 */
public class GetIndexDataModelParameters {

    /**
     * Starts as false rather than null, though the setter still accepts null.
     */
    public Boolean includeCrossTenantFragments = false;
    public String tenant;
    /**
     * An int field, so it reads 0 when never set.
     */
    public int internalApiVersionHash;

    public Boolean isIncludeCrossTenantFragments() {
        return includeCrossTenantFragments;
    }

    public void setIncludeCrossTenantFragments(Boolean includeCrossTenantFragments) {
        this.includeCrossTenantFragments = includeCrossTenantFragments;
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
