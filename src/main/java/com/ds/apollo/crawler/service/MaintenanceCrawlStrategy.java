package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * Strategy to import documents from crawlable items matching a specific filter.
 */
public class MaintenanceCrawlStrategy extends CrawlStrategy {

    /**
     * Null by default, meaning no filters set.
     */
    CrawlFilters filters;

    public MaintenanceCrawlStrategy() {
    }

    /**
     * Copies only the base strategy fields; filters stays null.
     */
    public MaintenanceCrawlStrategy(CrawlStrategy other) {
        super(other);
    }

    /**
     * Filters are copied through their own copy(), so the new strategy does not share them; null
     * stays null.
     */
    public MaintenanceCrawlStrategy(MaintenanceCrawlStrategy other) {
        super(other);
        this.filters = (other.getFilters() != null ? other.getFilters().copy() : null);
    }

    /**
     * Filters describe what subset of an index are targeted for a maintenance importation.
     **/
    public CrawlFilters getFilters() {
        return filters;
    }

    /**
     * Filters describe what subset of an index are targeted for a maintenance importation.
     **/
    public void setFilters(CrawlFilters filters) {
        this.filters = filters;
    }

    @Override
    public MaintenanceCrawlStrategy copy() {
        return new MaintenanceCrawlStrategy(this);
    }

    /**
     * Filters describe what subset of an index are targeted for a maintenance importation.
     **/
    public MaintenanceCrawlStrategy withFilters(CrawlFilters filters) {
        this.filters = filters;
        return this;
    }

    /**
     * Dispatches to the maintenance-crawl branch of the visitor.
     */
    @Override
    public <T> T accept(CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitMaintenanceCrawlStrategy(this);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with filters so equal objects under equals() hash equally.
        return 61 * super.hashCode() + Objects.hash(filters);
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
        final MaintenanceCrawlStrategy other = (MaintenanceCrawlStrategy) obj;
        return Objects.equals(this.filters, other.filters);
    }

    @Override
    public String toString() {
        return "MaintenanceCrawlStrategy{" + "filters=" + filters + '}';
    }
}
