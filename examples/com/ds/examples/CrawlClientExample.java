/*
 * Runs one authenticated session against the crawl service. main logs in through CAS into a cookie
 * store, then builds a CrawlApiClient whose interceptor attaches that store to every request. It
 * then calls the operations in a fixed order on tenant1: ping, register the configuration and read
 * it back, start an initial crawl and a monitored maintenance crawl, query the statuses, monitor,
 * stop, check done, and read the data model. Finally it moves the resources to tenant2 and deletes
 * and unregisters them there. The job ids returned by the two start calls feed the later calls,
 * and the HTTP client is closed before logout.
 */
package com.ds.examples;

import com.ds.apollo.crawler.service.CrawlFilters;
import com.ds.apollo.crawler.service.DateTimeRange;
import com.ds.apollo.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.crawler.service.MaintenanceCrawlStrategy;
import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.Property;
import com.ds.apollo.crawler.service.v2.CrawlApiClient;
import com.ds.apollo.crawler.service.v2.DeleteCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.GetCrawlJobStatusParameters;
import com.ds.apollo.crawler.service.v2.GetCrawlJobsStatusesParameters;
import com.ds.apollo.crawler.service.v2.GetIndexDataModelParameters;
import com.ds.apollo.crawler.service.v2.GetRegisteredCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.GetTenantStatusParameters;
import com.ds.apollo.crawler.service.v2.IsCrawlJobDoneParameters;
import com.ds.apollo.crawler.service.v2.MonitorCrawlParameters;
import com.ds.apollo.crawler.service.v2.MoveCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.PingParameters;
import com.ds.apollo.crawler.service.v2.RegisterOrUpdateCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.StartCrawlParameters;
import com.ds.apollo.crawler.service.v2.StartMonitoredCrawlParameters;
import com.ds.apollo.crawler.service.v2.StopCrawlParameters;
import com.ds.apollo.crawler.service.v2.UnregisterCrawlConfigurationParameters;
import com.ds.apollo.crawler.utils.CASAuth;

import java.net.URI;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Logs in to the CAS passport, calls each operation of the crawl service as that user, printing
 * each answer, and logs out.
 * <p>
 * args: crawl service base URL (e.g. http://localhost:8081/crawl), CAS passport URL, username,
 * password.
 */
public class CrawlClientExample {

    public static void main(String[] args) throws Exception {
        URI service = URI.create(args[0]);
        String passportUrl = args[1];
        // Every call up to the move targets this one fixed tenant.
        String tenant = "tenant1";

        // The same store is filled by login, read by each request through the interceptor, and
        // handed to logout.
        CookieStore cookieStore = new BasicCookieStore();
        // Takes the passport URL, the service URL, the username and the password, and leaves the
        // session cookies in the store.
        CASAuth.login(passportUrl, args[0], args[2], args[3], cookieStore);
        System.out.println("login: " + cookieStore.getCookies());

        // Closing the HTTP client at the end of this block happens before the logout below.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            CrawlApiClient client = CrawlApiClient.builder(service.getScheme(), service.getHost(), service.getPort(), service.getPath(), httpClient)
                    .withRequestInterceptors((request, context) -> {
                        // Setting the store on each request's context sends the session cookies
                        // with every call; the request itself is returned unchanged.
                        context.setCookieStore(cookieStore);
                        return request;
                    })
                    .build();

            // main declares throws Exception, so any call that throws ends the run, skipping the
            // later calls and the logout.
            client.ping(new PingParameters());
            System.out.println("ping: ok");

            RegisterOrUpdateCrawlConfigurationParameters register = new RegisterOrUpdateCrawlConfigurationParameters();
            // Registers a Kafka endpoint at localhost:9092 on topic orders, with the producer
            // property acks set to all.
            register.setTenantCrawlConfiguration(new TenantCrawlConfiguration().withName(tenant)
                    .withCrawlEndPointConfiguration(new KafkaCrawlEndPointConfiguration().withServerUrls("localhost:9092")
                            .withTopic("orders").withProperties(new Property().withName("acks").withValue("all"))));
            client.registerOrUpdateCrawlConfiguration(register);
            System.out.println("registerOrUpdateCrawlConfiguration: ok");

            GetRegisteredCrawlConfigurationParameters getConfiguration = new GetRegisteredCrawlConfigurationParameters();
            getConfiguration.setTenant(tenant);
            // The result is printed through its toString.
            System.out.println("getRegisteredCrawlConfiguration: " + client.getRegisteredCrawlConfiguration(getConfiguration));

            StartCrawlParameters startCrawl = new StartCrawlParameters();
            startCrawl.setTenant(tenant);
            // Runs with reset set to true. Its job id is reused for the status, stop and done
            // queries.
            startCrawl.setCrawlStrategy(new InitialCrawlStrategy().withReset(true));
            String initialJob = client.startCrawl(startCrawl).getCrawlJobId();
            System.out.println("startCrawl: " + initialJob);

            StartMonitoredCrawlParameters startMonitoredCrawl = new StartMonitoredCrawlParameters();
            startMonitoredCrawl.setTenant(tenant);
            // 60000 ms is one minute, replacing the default of 300000 ms set in
            // StartMonitoredCrawlParameters.
            startMonitoredCrawl.setMaxMonitorIntervalInMilli(60000L);
            // The range starts at epoch 0 and ends at the current time, so it covers every time up
            // to this call.
            startMonitoredCrawl.setCrawlStrategy(new MaintenanceCrawlStrategy().withFilters(new CrawlFilters().withDateTimeRange(
                    new DateTimeRange().withStartTimeInEpochMilli(0L).withEndTimeInEpochMilli(System.currentTimeMillis()))));
            String monitoredJob = client.startMonitoredCrawl(startMonitoredCrawl).getCrawlJobId();
            System.out.println("startMonitoredCrawl: " + monitoredJob);

            GetCrawlJobStatusParameters getJobStatus = new GetCrawlJobStatusParameters();
            getJobStatus.setTenant(tenant);
            getJobStatus.setCrawlJobId(initialJob);
            // Asks about the initial job, not the monitored one.
            System.out.println("getCrawlJobStatus: " + client.getCrawlJobStatus(getJobStatus));

            GetCrawlJobsStatusesParameters getJobsStatuses = new GetCrawlJobsStatusesParameters();
            getJobsStatuses.setTenant(tenant);
            // Only the tenant is set, so the query covers all jobs of that tenant.
            System.out.println("getCrawlJobsStatuses: " + client.getCrawlJobsStatuses(getJobsStatuses));

            GetTenantStatusParameters getTenantStatus = new GetTenantStatusParameters();
            getTenantStatus.setTenant(tenant);
            System.out.println("getTenantStatus: " + client.getTenantStatus(getTenantStatus));

            MonitorCrawlParameters monitorCrawl = new MonitorCrawlParameters();
            monitorCrawl.setTenant(tenant);
            monitorCrawl.setCrawlJobId(monitoredJob);
            // Targets the monitored job; the result is not read.
            client.monitorCrawl(monitorCrawl);
            System.out.println("monitorCrawl: ok");

            StopCrawlParameters stopCrawl = new StopCrawlParameters();
            stopCrawl.setTenant(tenant);
            stopCrawl.setCrawlJobId(initialJob);
            // Stops the initial job, which the next call then asks about.
            client.stopCrawl(stopCrawl);
            System.out.println("stopCrawl: ok");

            IsCrawlJobDoneParameters isJobDone = new IsCrawlJobDoneParameters();
            isJobDone.setTenant(tenant);
            isJobDone.setCrawlJobId(initialJob);
            System.out.println("isCrawlJobDone: " + client.isCrawlJobDone(isJobDone));
            // Reuses the earlier parameters object to read the tenant status again after the stop.
            System.out.println("getTenantStatus: " + client.getTenantStatus(getTenantStatus));

            GetIndexDataModelParameters getIndexDataModel = new GetIndexDataModelParameters();
            getIndexDataModel.setTenant(tenant);
            // includeCrossTenantFragments is left at its default of false.
            System.out.println("getIndexDataModel: " + client.getIndexDataModel(getIndexDataModel));

            String targetTenant = "tenant2";
            MoveCrawlResourcesParameters move = new MoveCrawlResourcesParameters();
            move.setTenant(tenant);
            move.setTargetTenant(targetTenant);
            // Moves from tenant1 to tenant2, so the delete and unregister that follow name
            // tenant2.
            client.moveCrawlResources(move);
            System.out.println("moveCrawlResources: ok");

            DeleteCrawlResourcesParameters delete = new DeleteCrawlResourcesParameters();
            delete.setTenant(targetTenant);
            client.deleteCrawlResources(delete);
            System.out.println("deleteCrawlResources: ok");

            UnregisterCrawlConfigurationParameters unregister = new UnregisterCrawlConfigurationParameters();
            unregister.setTenant(targetTenant);
            client.unregisterCrawlConfiguration(unregister);
            System.out.println("unregisterCrawlConfiguration: ok");
        }

        // Logs out with the same cookie store, after the HTTP client has been closed.
        CASAuth.logout(cookieStore, passportUrl);
        System.out.println("logout: ok");
    }
}
