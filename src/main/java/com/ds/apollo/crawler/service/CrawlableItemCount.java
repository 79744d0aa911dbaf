/*
 * A mutable bean pairing an item type with its count, with a copy constructor, chaining withers
 * and value equality over both fields.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * The number of crawlable items of one type.
 */
public class CrawlableItemCount {

    /**
     * Both null until set.
     */
    String itemType;
    /**
     * A boxed Long, so the count can be null as well as a number.
     */
    Long count;

    public CrawlableItemCount() {
    }

    /**
     * Both fields are immutable types, so the copy and the original never affect each other.
     */
    public CrawlableItemCount(CrawlableItemCount other) {
        this.itemType = other.getItemType();
        this.count = other.getCount();
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public CrawlableItemCount copy() {
        return new CrawlableItemCount(this);
    }

    public CrawlableItemCount withItemType(String itemType) {
        this.itemType = itemType;
        return this;
    }

    /**
     * Sets the count on this object and returns it for chaining.
     */
    public CrawlableItemCount withCount(Long count) {
        this.count = count;
        return this;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps hashing consistent with equality.
        return Objects.hash(itemType, count);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class check, so no subclass instance compares equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CrawlableItemCount other = (CrawlableItemCount) obj;
        return Objects.equals(this.itemType, other.itemType)
                && Objects.equals(this.count, other.count);
    }

    @Override
    public String toString() {
        return "CrawlableItemCount{" + "itemType=" + itemType + ", count=" + count + '}';
    }
}
