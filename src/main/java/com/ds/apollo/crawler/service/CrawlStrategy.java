package com.ds.apollo.crawler.service;

/**
 * Base type of the crawl strategies. It has no state of its own, so every subclass copies and
 * compares its own fields.
 */
public abstract class CrawlStrategy {

    public CrawlStrategy() {
    }

    /**
     * Gives subclass copy constructors a super(other) to call; there is nothing to copy here.
     */
    public CrawlStrategy(CrawlStrategy other) {
    }

    /**
     * Subclasses return their own type so a copy keeps its concrete class.
     */
    public abstract CrawlStrategy copy();

    /**
     * One visit method per concrete subclass; a new subclass needs a new method here.
     */
    public interface Visitor<T> {

        T visitInitialCrawlStrategy(InitialCrawlStrategy source);

        T visitMaintenanceCrawlStrategy(MaintenanceCrawlStrategy source);
    }

    /**
     * Each subclass calls its own visit method, so callers branch on the concrete type without
     * instanceof.
     */
    public abstract <T> T accept(Visitor<T> visitor);

    @Override
    public int hashCode() {
        // A fixed hash, because the base holds no fields. Subclasses multiply it by 61 before
        // adding their field hashes.
        return 19;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Two instances of the same concrete class are equal at this level. Subclasses add their
        // field checks.
        return getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        // The braces are empty because the base has no fields.
        return "CrawlStrategy{" + '}';
    }
}
