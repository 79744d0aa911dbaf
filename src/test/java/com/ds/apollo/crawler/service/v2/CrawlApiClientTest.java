package com.ds.apollo.crawler.service.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.apollo.crawler.service.CrawlJobStatus;
import com.ds.apollo.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.crawler.service.TenantStatus;
import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.Property;
import com.ds.apollo.crawler.stubs.CrawlServiceStandIn;
import java.util.List;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrawlApiClientTest {

    private CrawlServiceStandIn service;
    private CloseableHttpClient httpClient;
    private CrawlApiClient client;

    @BeforeEach
    void start() throws Exception {
        service = new CrawlServiceStandIn(0).start();
        httpClient = HttpClients.createDefault();
        client = CrawlApiClient.builder("http", "localhost", service.port(), "/crawl", httpClient).build();
    }

    @AfterEach
    void stop() throws Exception {
        httpClient.close();
        service.stop();
    }

    private TenantStatus tenantStatus() throws ApiException {
        GetTenantStatusParameters p = new GetTenantStatusParameters();
        p.setTenant("t1");
        return client.getTenantStatus(p);
    }

    @Test
    void registeredConfigurationAndJobLifecycle() throws ApiException {
        TenantCrawlConfiguration configuration = new TenantCrawlConfiguration().withName("t1").withCrawlEndPointConfiguration(
                new KafkaCrawlEndPointConfiguration().withServerUrls("localhost:9092").withTopic("topic")
                        .withProperties(new Property().withName("acks").withValue("all")));
        RegisterOrUpdateCrawlConfigurationParameters register = new RegisterOrUpdateCrawlConfigurationParameters();
        register.setTenantCrawlConfiguration(configuration);
        client.registerOrUpdateCrawlConfiguration(register);
        GetRegisteredCrawlConfigurationParameters get = new GetRegisteredCrawlConfigurationParameters();
        get.setTenant("t1");
        assertEquals(configuration, client.getRegisteredCrawlConfiguration(get));
        // Equality covers the whole status, so after registration only the tenant and the
        // registered flag may be set, and the active and crawl-initialized flags must still be
        // unset.
        assertEquals(new TenantStatus().withTenant("t1").withRegistered(true), tenantStatus());

        StartCrawlParameters start = new StartCrawlParameters();
        start.setTenant("t1");
        start.setCrawlStrategy(new InitialCrawlStrategy());
        // The job id returned here is the key for the done check, the status listing and the stop
        // call below.
        String id = client.startCrawl(start).getCrawlJobId();
        IsCrawlJobDoneParameters isDone = new IsCrawlJobDoneParameters();
        isDone.setTenant("t1");
        isDone.setCrawlJobId(id);
        GetCrawlJobsStatusesParameters statuses = new GetCrawlJobsStatusesParameters();
        statuses.setTenant("t1");
        assertFalse(client.isCrawlJobDone(isDone));
        // Exactly one job is listed for the tenant, and it is not yet done.
        assertEquals(List.of(new CrawlJobStatus().withCrawlJobId(id).withDone(false)), client.getCrawlJobsStatuses(statuses));
        assertTrue(tenantStatus().isActive());
        // While the first job runs, the tenant counts as active but not yet as crawl-initialized.
        assertFalse(tenantStatus().isCrawlInitialized());

        StopCrawlParameters stop = new StopCrawlParameters();
        stop.setTenant("t1");
        stop.setCrawlJobId(id);
        client.stopCrawl(stop);
        assertTrue(client.isCrawlJobDone(isDone));
        // After the stop, the active flag is gone and the crawl-initialized flag is set.
        assertEquals(new TenantStatus().withTenant("t1").withRegistered(true).withCrawlInitialized(true), tenantStatus());
    }

    @Test
    void unknownTenantAnswers404() {
        GetRegisteredCrawlConfigurationParameters get = new GetRegisteredCrawlConfigurationParameters();
        get.setTenant("nobody");
        ApiException e = assertThrows(ApiException.class, () -> client.getRegisteredCrawlConfiguration(get));
        // The status code is checked only through the exception's message text, which is also the
        // assertion's failure message.
        assertTrue(e.getMessage().contains("404"), e.getMessage());
    }
}
