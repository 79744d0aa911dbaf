/*
 * Checks that copy() on a tenant crawl configuration and on a maintenance crawl strategy gives an
 * equal object whose nested objects, lists and list elements are distinct instances. Each test
 * then changes the copy and compares the source with a freshly built value to show that the source
 * is unchanged.
 */
package com.ds.apollo.crawler.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.Property;
import org.junit.jupiter.api.Test;

/**
 * A copy equals its source and shares no mutable part with it.
 */
class CopyTest {

    /**
     * Each call builds a new, equal configuration, so a second call serves as the untouched
     * reference value at the end of the test.
     */
    private static TenantCrawlConfiguration configuration() {
        return new TenantCrawlConfiguration().withName("tenant").withCrawlEndPointConfiguration(
                new KafkaCrawlEndPointConfiguration().withTopic("topic").withServerUrls("localhost:9092")
                        .withProperties(new Property().withName("acks").withValue("all")));
    }

    private static MaintenanceCrawlStrategy strategy() {
        return new MaintenanceCrawlStrategy().withFilters(new CrawlFilters().withDateTimeRange(
                new DateTimeRange().withStartTimeInEpochMilli(1L).withEndTimeInEpochMilli(2L)));
    }

    @Test
    void tenantCrawlConfiguration() {
        TenantCrawlConfiguration source = configuration();
        TenantCrawlConfiguration copy = source.copy();
        assertEquals(source, copy);
        // The getter's declared type is cast to the Kafka end point type to reach its server URL
        // and property lists.
        KafkaCrawlEndPointConfiguration s = (KafkaCrawlEndPointConfiguration) source.getCrawlEndPointConfiguration();
        KafkaCrawlEndPointConfiguration c = (KafkaCrawlEndPointConfiguration) copy.getCrawlEndPointConfiguration();
        assertNotSame(s, c);
        assertNotSame(s.getServerUrls(), c.getServerUrls());
        assertNotSame(s.getProperties(), c.getProperties());
        assertNotSame(s.getProperties().get(0), c.getProperties().get(0));
        // There are three kinds of change: adding to a list, editing a shared element, and adding
        // to another list. Any of them would reach the source if the copy shared that list or
        // element, and the final equality would then fail.
        c.getServerUrls().add("otherhost:9092");
        c.getProperties().get(0).setValue("1");
        c.getProperties().add(new Property());
        assertEquals(configuration(), source);
    }

    @Test
    void maintenanceCrawlStrategy() {
        MaintenanceCrawlStrategy source = strategy();
        MaintenanceCrawlStrategy copy = source.copy();
        assertEquals(source, copy);
        assertNotSame(source.getFilters(), copy.getFilters());
        assertNotSame(source.getFilters().getDateTimeRange(), copy.getFilters().getDateTimeRange());
        // Only the copy's nested range is changed; if the range were shared, the source's start
        // time would become 0 and no longer equal the fresh strategy.
        copy.getFilters().getDateTimeRange().setStartTimeInEpochMilli(0L);
        assertEquals(strategy(), source);
    }
}
