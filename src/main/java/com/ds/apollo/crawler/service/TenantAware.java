/*
 * Abstract base for values tied to a tenant name, holding that name and declaring copy() and a
 * visitor whose only case is TenantStatus. Subclasses implement accept by calling their own visit
 * method, so callers branch on the concrete type without instanceof.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * A tenant aware structure.
 */
public abstract class TenantAware {

    String tenant;

    public TenantAware() {
    }

    public TenantAware(TenantAware other) {
        this.tenant = other.getTenant();
    }

    /**
     * The tenant
     **/
    public String getTenant() {
        return tenant;
    }

    /**
     * The tenant
     **/
    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public abstract TenantAware copy();

    /**
     * The tenant
     **/
    public TenantAware withTenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public interface Visitor<T> {

        T visitTenantStatus(TenantStatus res);
    }

    public abstract <T> T accept(Visitor<T> visitor);

    @Override
    public int hashCode() {
        return Objects.hash(tenant);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Comparing exact classes means an instance of one subclass is never equal to an
            // instance of another, even with the same tenant.
            return false;
        }
        final TenantAware other = (TenantAware) obj;
        return Objects.equals(this.tenant, other.tenant);
    }

    @Override
    public String toString() {
        return "TenantAware{" + "tenant=" + tenant + '}';
    }
}
