/*
 * Adds a reset flag to the base crawl strategy, defaulting to false, and takes part in the
 * strategy visitor by dispatching to visitInitialCrawlStrategy. Copies, equality and hashing build
 * on the superclass and then include the flag.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * Strategy to import documents from crawlable items.
 */
public class InitialCrawlStrategy extends CrawlStrategy {

    Boolean reset = false;

    public InitialCrawlStrategy() {
    }

    /**
     * Copies only what the base constructor copies, so reset keeps its default false even when the
     * source is an initial strategy held in a variable of the base type.
     */
    public InitialCrawlStrategy(CrawlStrategy other) {
        super(other);
    }

    public InitialCrawlStrategy(InitialCrawlStrategy other) {
        super(other);
        this.reset = other.isReset();
    }

    /**
     * If true, reset and restart the initial import.
     **/
    public Boolean isReset() {
        return reset;
    }

    /**
     * If true, reset and restart the initial import.
     **/
    public void setReset(Boolean reset) {
        this.reset = reset;
    }

    @Override
    public InitialCrawlStrategy copy() {
        return new InitialCrawlStrategy(this);
    }

    /**
     * If true, reset and restart the initial import.
     **/
    public InitialCrawlStrategy withReset(Boolean reset) {
        this.reset = reset;
        return this;
    }

    @Override
    public <T> T accept(CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitInitialCrawlStrategy(this);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the flag: with a base hash h and reset false,
        // Objects.hash(false) is 31 + 1237 = 1268, giving 61 * h + 1268.
        return 61 * super.hashCode() + Objects.hash(reset);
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
        final InitialCrawlStrategy other = (InitialCrawlStrategy) obj;
        return Objects.equals(this.reset, other.reset);
    }

    @Override
    public String toString() {
        return "InitialCrawlStrategy{" + "reset=" + reset + '}';
    }
}
