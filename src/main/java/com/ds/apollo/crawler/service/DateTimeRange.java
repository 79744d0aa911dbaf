/*
 * Holds a start and an end instant as millisecond epoch values, both starting at 0L, with setters,
 * fluent with* methods and a copy constructor used by copy(). Equality and hashing use both
 * bounds, so two ranges match only when start and end are each equal, nulls included.
 */
package com.ds.apollo.crawler.service;

import java.util.Objects;

/**
 * A structure representing a time interval.
 * <p>
 * Times are represented in milliseconds since epoch.
 */
public class DateTimeRange {

    /**
     * Boxed Long, so either bound can be set to null through the setters, and equals and hashCode
     * handle that through Objects.
     */
    Long endTimeInEpochMilli = 0L;
    Long startTimeInEpochMilli = 0L;

    public DateTimeRange() {
    }

    public DateTimeRange(DateTimeRange other) {
        this.endTimeInEpochMilli = other.getEndTimeInEpochMilli();
        this.startTimeInEpochMilli = other.getStartTimeInEpochMilli();
    }

    public Long getEndTimeInEpochMilli() {
        return endTimeInEpochMilli;
    }

    public void setEndTimeInEpochMilli(Long endTimeInEpochMilli) {
        this.endTimeInEpochMilli = endTimeInEpochMilli;
    }

    public Long getStartTimeInEpochMilli() {
        return startTimeInEpochMilli;
    }

    public void setStartTimeInEpochMilli(Long startTimeInEpochMilli) {
        this.startTimeInEpochMilli = startTimeInEpochMilli;
    }

    public DateTimeRange copy() {
        return new DateTimeRange(this);
    }

    /**
     * Changes this instance and returns it rather than a new range, so call copy() first to keep
     * the original unchanged.
     */
    public DateTimeRange withEndTimeInEpochMilli(Long endTimeInEpochMilli) {
        this.endTimeInEpochMilli = endTimeInEpochMilli;
        return this;
    }

    public DateTimeRange withStartTimeInEpochMilli(Long startTimeInEpochMilli) {
        this.startTimeInEpochMilli = startTimeInEpochMilli;
        return this;
    }

    @Override
    public int hashCode() {
        // For a fresh range both bounds are 0L, whose hash is 0, so this gives 31 * (31 + 0) + 0 =
        // 961.
        return Objects.hash(endTimeInEpochMilli, startTimeInEpochMilli);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DateTimeRange other = (DateTimeRange) obj;
        return Objects.equals(this.endTimeInEpochMilli, other.endTimeInEpochMilli)
                && Objects.equals(this.startTimeInEpochMilli, other.startTimeInEpochMilli);
    }

    @Override
    public String toString() {
        return "DateTimeRange{" + "endTimeInEpochMilli=" + endTimeInEpochMilli + ", startTimeInEpochMilli=" + startTimeInEpochMilli + '}';
    }
}
