/*
 * A mutable bean holding a crawl job's id and done flag, with a copy constructor, chaining withers
 * and value equality over both fields.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * The status of a crawl job.
 */
public class CrawlJobStatus {

    /**
     * Both null until set.
     */
    String crawlJobId;
    /**
     * A Boolean rather than a boolean, so it can be null as well as true or false.
     */
    Boolean done;

    public CrawlJobStatus() {
    }

    /**
     * Both fields are immutable types, so the copy shares nothing that can change under it.
     */
    public CrawlJobStatus(CrawlJobStatus other) {
        this.crawlJobId = other.getCrawlJobId();
        this.done = other.isDone();
    }

    public String getCrawlJobId() {
        return crawlJobId;
    }

    public void setCrawlJobId(String crawlJobId) {
        this.crawlJobId = crawlJobId;
    }

    /**
     * true if the crawl job is done.
     **/
    public Boolean isDone() {
        // May return null; unboxing it straight into a boolean test would throw
        // NullPointerException.
        return done;
    }

    /**
     * true if the crawl job is done.
     **/
    public void setDone(Boolean done) {
        this.done = done;
    }

    public CrawlJobStatus copy() {
        return new CrawlJobStatus(this);
    }

    /**
     * Changes this object and returns it, so calls can be chained; no new instance is made.
     */
    public CrawlJobStatus withCrawlJobId(String crawlJobId) {
        this.crawlJobId = crawlJobId;
        return this;
    }

    /**
     * true if the crawl job is done.
     **/
    public CrawlJobStatus withDone(Boolean done) {
        this.done = done;
        return this;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike.
        return Objects.hash(crawlJobId, done);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass is never equal to this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CrawlJobStatus other = (CrawlJobStatus) obj;
        return Objects.equals(this.crawlJobId, other.crawlJobId)
                && Objects.equals(this.done, other.done);
    }

    @Override
    public String toString() {
        return "CrawlJobStatus{" + "crawlJobId=" + crawlJobId + ", done=" + done + '}';
    }
}
