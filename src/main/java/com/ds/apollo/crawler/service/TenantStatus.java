/*
 * Reports a tenant's state as three flags, all false by default, and an optional list of per-item
 * counts, on top of the tenant name inherited from the base. The copy constructor duplicates the
 * list and each count through its copy(), while plain setters and the list overload of
 * withCrawlableItemCounts keep references as given. Equality first defers to the base tenant
 * comparison and then checks all four fields.
 */
package com.ds.apollo.crawler.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The status of a tenant.
 */
public class TenantStatus extends TenantAware {

    Boolean active = false;
    Boolean crawlInitialized = false;
    /**
     * Unlike the flags this has no initializer, so it stays null until set, and toString then
     * prints null for it.
     */
    List<CrawlableItemCount> crawlableItemCounts;
    Boolean registered = false;

    public TenantStatus() {
    }

    /**
     * Copies only the tenant name; the flags stay false and the count list stays null.
     */
    public TenantStatus(TenantAware other) {
        super(other);
    }

    public TenantStatus(TenantStatus other) {
        super(other);
        this.active = other.isActive();
        this.crawlInitialized = other.isCrawlInitialized();
        // A null list stays null, and null elements are carried over as null rather than copied.
        if (other.getCrawlableItemCounts() != null) {
            this.crawlableItemCounts = new ArrayList<>();
            for (CrawlableItemCount e : other.getCrawlableItemCounts()) {
                this.crawlableItemCounts.add(e != null ? e.copy() : null);
            }
        } else {
            this.crawlableItemCounts = null;
        }
        this.registered = other.isRegistered();
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * true if the initial crawl is finished.
     **/
    public Boolean isCrawlInitialized() {
        return crawlInitialized;
    }

    /**
     * true if the initial crawl is finished.
     **/
    public void setCrawlInitialized(Boolean crawlInitialized) {
        this.crawlInitialized = crawlInitialized;
    }

    public List<CrawlableItemCount> getCrawlableItemCounts() {
        return crawlableItemCounts;
    }

    public void setCrawlableItemCounts(List<CrawlableItemCount> crawlableItemCounts) {
        this.crawlableItemCounts = crawlableItemCounts;
    }

    public Boolean isRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    @Override
    public TenantStatus copy() {
        return new TenantStatus(this);
    }

    public TenantStatus withActive(Boolean active) {
        this.active = active;
        return this;
    }

    /**
     * true if the initial crawl is finished.
     **/
    public TenantStatus withCrawlInitialized(Boolean crawlInitialized) {
        this.crawlInitialized = crawlInitialized;
        return this;
    }

    /**
     * Builds a new list from the arguments in order, replacing any previous list; a null array
     * throws NullPointerException.
     */
    public TenantStatus withCrawlableItemCounts(CrawlableItemCount... crawlableItemCounts) {
        this.crawlableItemCounts = new ArrayList<>();
        for (CrawlableItemCount e : crawlableItemCounts) {
            this.crawlableItemCounts.add(e);
        }
        return this;
    }

    public TenantStatus withCrawlableItemCounts(List<CrawlableItemCount> crawlableItemCounts) {
        this.crawlableItemCounts = crawlableItemCounts;
        return this;
    }

    public TenantStatus withRegistered(Boolean registered) {
        this.registered = registered;
        return this;
    }

    /**
     * Overridden so the return type is TenantStatus, letting a chain such as
     * withTenant("t").withActive(true) continue with this class's methods.
     */
    @Override
    public TenantStatus withTenant(String tenant) {
        super.withTenant(tenant);
        return this;
    }

    @Override
    public <T> T accept(TenantAware.Visitor<T> visitor) {
        return visitor.visitTenantStatus(this);
    }

    @Override
    public int hashCode() {
        // Weights the base tenant hash by 61 and adds a hash of the four fields; with tenant hash
        // h and all else at defaults, the result is 61 * h plus Objects.hash(false, false, null,
        // false).
        return 61 * super.hashCode() + Objects.hash(active, crawlInitialized, crawlableItemCounts, registered);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final TenantStatus other = (TenantStatus) obj;
        return Objects.equals(this.active, other.active)
                && Objects.equals(this.crawlInitialized, other.crawlInitialized)
                && Objects.equals(this.crawlableItemCounts, other.crawlableItemCounts)
                && Objects.equals(this.registered, other.registered);
    }

    @Override
    public String toString() {
        // Prints the tenant last, after this class's own fields, even though it is declared in the
        // base class.
        return "TenantStatus{" + "active=" + active + ", crawlInitialized=" + crawlInitialized + ", crawlableItemCounts=" + crawlableItemCounts + ", registered=" + registered + ", tenant=" + tenant + '}';
    }
}
