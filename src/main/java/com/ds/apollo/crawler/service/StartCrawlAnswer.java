/*
 * Carries the identifier of a crawl job returned when a crawl starts, with a copy constructor, a
 * fluent setter and equality based on that identifier.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * A reference to a started crawl job.
 */
public class StartCrawlAnswer {

    /**
     * Left null until set; two answers with null identifiers are equal and hash the same through
     * Objects.
     */
    String crawlJobId;

    public StartCrawlAnswer() {
    }

    public StartCrawlAnswer(StartCrawlAnswer other) {
        this.crawlJobId = other.getCrawlJobId();
    }

    public String getCrawlJobId() {
        return crawlJobId;
    }

    public void setCrawlJobId(String crawlJobId) {
        this.crawlJobId = crawlJobId;
    }

    public StartCrawlAnswer copy() {
        return new StartCrawlAnswer(this);
    }

    /**
     * Sets the identifier on this instance and returns it, so chained calls modify the same
     * answer.
     */
    public StartCrawlAnswer withCrawlJobId(String crawlJobId) {
        this.crawlJobId = crawlJobId;
        return this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(crawlJobId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StartCrawlAnswer other = (StartCrawlAnswer) obj;
        return Objects.equals(this.crawlJobId, other.crawlJobId);
    }

    @Override
    public String toString() {
        return "StartCrawlAnswer{" + "crawlJobId=" + crawlJobId + '}';
    }
}
