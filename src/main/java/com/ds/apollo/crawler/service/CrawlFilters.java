package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * The filters of a maintenance crawl.
 */
public class CrawlFilters {

    /**
     * Null by default, meaning no time range set.
     */
    DateTimeRange dateTimeRange;

    public CrawlFilters() {
    }

    /**
     * The range is copied through its own copy(), so the copy does not share it; null stays null.
     */
    public CrawlFilters(CrawlFilters other) {
        this.dateTimeRange = (other.getDateTimeRange() != null ? other.getDateTimeRange().copy() : null);
    }

    /**
     * The time range of the items targeted.
     **/
    public DateTimeRange getDateTimeRange() {
        return dateTimeRange;
    }

    /**
     * The time range of the items targeted.
     **/
    public void setDateTimeRange(DateTimeRange dateTimeRange) {
        this.dateTimeRange = dateTimeRange;
    }

    /**
     * The copy has its own range, made through the range's copy().
     */
    public CrawlFilters copy() {
        return new CrawlFilters(this);
    }

    /**
     * The time range of the items targeted.
     **/
    public CrawlFilters withDateTimeRange(DateTimeRange dateTimeRange) {
        // Changes this instance and returns it for chaining; it makes no copy.
        this.dateTimeRange = dateTimeRange;
        return this;
    }

    @Override
    public int hashCode() {
        // Hash and equality rest on the range alone, so two filters with null ranges are equal.
        return Objects.hash(dateTimeRange);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class check, so an instance of a subclass never equals a CrawlFilters.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CrawlFilters other = (CrawlFilters) obj;
        return Objects.equals(this.dateTimeRange, other.dateTimeRange);
    }

    @Override
    public String toString() {
        return "CrawlFilters{" + "dateTimeRange=" + dateTimeRange + '}';
    }
}
