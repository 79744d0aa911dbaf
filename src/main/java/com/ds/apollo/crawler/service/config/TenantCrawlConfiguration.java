/*
 * Pairs a name with one crawl endpoint configuration, whose concrete subtype decides which kind of
 * endpoint is meant. The copy constructor duplicates the endpoint through that subtype's own
 * copy(), while the setters and with-methods change this instance in place. equals and hashCode
 * cover both fields, so two tenants match only when their names match and their endpoints are of
 * the same class with equal fields.
 */
package com.ds.apollo.crawler.service.config;

import com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration;

import java.util.Objects;

public class TenantCrawlConfiguration {
    CrawlEndPointConfiguration crawlEndPointConfiguration;
    String name;

    public TenantCrawlConfiguration() {
    }

    public TenantCrawlConfiguration(TenantCrawlConfiguration other) {
        // copy() is dispatched on the endpoint's runtime type, so the new tenant gets a fresh
        // instance of the same subtype, and a null endpoint stays null. The name is shared as is,
        // since String is immutable.
        this.crawlEndPointConfiguration = other.getCrawlEndPointConfiguration() != null ? other.getCrawlEndPointConfiguration().copy() : null;
        this.name = other.getName();
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }

    public void setCrawlEndPointConfiguration(CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TenantCrawlConfiguration copy() {
        return new TenantCrawlConfiguration(this);
    }

    /**
     * Unlike copy(), this returns the same object, so chaining on an instance that others hold
     * changes it for them too.
     */
    public TenantCrawlConfiguration withCrawlEndPointConfiguration(CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
        return this;
    }

    public TenantCrawlConfiguration withName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(crawlEndPointConfiguration, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requiring the exact same class keeps equals symmetric if a subclass is ever added.
        if (getClass() != obj.getClass()) {
            return false;
        }

        TenantCrawlConfiguration other = (TenantCrawlConfiguration)obj;

        return Objects.equals(this.crawlEndPointConfiguration, other.crawlEndPointConfiguration) &&
                Objects.equals(this.name, other.name);
    }

    @Override
    public String toString() {
        return "TenantCrawlConfiguration{" +
                "crawlEndPointConfiguration=" + crawlEndPointConfiguration +
                ", name=" + name +
                "}";
    }
}
