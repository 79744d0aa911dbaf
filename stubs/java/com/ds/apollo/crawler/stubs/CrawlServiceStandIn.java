// Stand-in for the crawl service, which can't be had here: answers the operations of CrawlApiClient
// on the JDK's built-in HTTP server, keeping the tenants' crawl configurations and crawl jobs in memory.
package com.ds.apollo.crawler.stubs;

import com.ds.apollo.crawler.service.CrawlJobStatus;
import com.ds.apollo.crawler.service.IndexDataModel;
import com.ds.apollo.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.crawler.service.StartCrawlAnswer;
import com.ds.apollo.crawler.service.TenantStatus;
import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.crawler.service.v2.DeleteCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.GetCrawlJobStatusParameters;
import com.ds.apollo.crawler.service.v2.GetCrawlJobsStatusesParameters;
import com.ds.apollo.crawler.service.v2.GetIndexDataModelParameters;
import com.ds.apollo.crawler.service.v2.GetRegisteredCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.GetTenantStatusParameters;
import com.ds.apollo.crawler.service.v2.IsCrawlJobDoneParameters;
import com.ds.apollo.crawler.service.v2.MonitorCrawlParameters;
import com.ds.apollo.crawler.service.v2.MoveCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.RegisterOrUpdateCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.StartCrawlParameters;
import com.ds.apollo.crawler.service.v2.StartMonitoredCrawlParameters;
import com.ds.apollo.crawler.service.v2.StopCrawlParameters;
import com.ds.apollo.crawler.service.v2.UnregisterCrawlConfigurationParameters;
import com.exalead.eco.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every POST whose path ends in "/<operation>" is answered, whatever the base path. A void
 * operation answers 204; an unknown tenant or crawl job answers 404 with a message. Crawl jobs run
 * until stopped; a monitored one also ends when no monitorCrawl came within its interval.
 */
public class CrawlServiceStandIn {

    private static class Job {
        String tenant;
        boolean initial;
        boolean stopped;
        long monitorIntervalInMilli;
        long deadline = Long.MAX_VALUE;

        boolean isDone() {
            return stopped || System.currentTimeMillis() > deadline;
        }
    }

    private static class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, TenantCrawlConfiguration> configurations = new HashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final HttpServer server;

    /**
     * @param port 0 for any free port, see {@link #port()}.
     */
    public CrawlServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public CrawlServiceStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Object answer = answer(operation, body);
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                StringWriter w = new StringWriter();
                mapper.serialize(w, answer);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, w.toString());
            }
        } catch (NotFound e) {
            send(exchange, 404, e.getMessage());
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The body is the JSON array of the operation's parameters, of which there is one.
     */
    private <T> T parameters(String body, Class<T[]> clazz) throws IOException {
        return mapper.deserialize(body, clazz)[0];
    }

    private Object answer(String operation, String body) throws IOException, NotFound {
        switch (operation) {
            case "registerOrUpdateCrawlConfiguration": {
                TenantCrawlConfiguration configuration = parameters(body, RegisterOrUpdateCrawlConfigurationParameters[].class).tenantCrawlConfiguration;
                configurations.put(configuration.getName(), configuration);
                return null;
            }
            case "getRegisteredCrawlConfiguration":
                return configuration(parameters(body, GetRegisteredCrawlConfigurationParameters[].class).tenant);
            case "unregisterCrawlConfiguration": {
                String tenant = parameters(body, UnregisterCrawlConfigurationParameters[].class).tenant;
                configuration(tenant);
                configurations.remove(tenant);
                return null;
            }
            case "startCrawl": {
                StartCrawlParameters p = parameters(body, StartCrawlParameters[].class);
                return start(p.tenant, p.crawlStrategy instanceof InitialCrawlStrategy, 0);
            }
            case "startMonitoredCrawl": {
                StartMonitoredCrawlParameters p = parameters(body, StartMonitoredCrawlParameters[].class);
                return start(p.tenant, p.crawlStrategy instanceof InitialCrawlStrategy, p.maxMonitorIntervalInMilli);
            }
            case "stopCrawl": {
                StopCrawlParameters p = parameters(body, StopCrawlParameters[].class);
                job(p.tenant, p.crawlJobId).stopped = true;
                return null;
            }
            case "monitorCrawl": {
                MonitorCrawlParameters p = parameters(body, MonitorCrawlParameters[].class);
                Job job = job(p.tenant, p.crawlJobId);
                if (job.monitorIntervalInMilli > 0 && !job.isDone()) {
                    job.deadline = System.currentTimeMillis() + job.monitorIntervalInMilli;
                }
                return null;
            }
            case "isCrawlJobDone": {
                IsCrawlJobDoneParameters p = parameters(body, IsCrawlJobDoneParameters[].class);
                return job(p.tenant, p.crawlJobId).isDone();
            }
            case "getCrawlJobStatus": {
                GetCrawlJobStatusParameters p = parameters(body, GetCrawlJobStatusParameters[].class);
                return new CrawlJobStatus().withCrawlJobId(p.crawlJobId).withDone(job(p.tenant, p.crawlJobId).isDone());
            }
            case "getCrawlJobsStatuses": {
                String tenant = parameters(body, GetCrawlJobsStatusesParameters[].class).tenant;
                configuration(tenant);
                List<CrawlJobStatus> statuses = new ArrayList<>();
                jobs.forEach((id, job) -> {
                    if (job.tenant.equals(tenant)) {
                        statuses.add(new CrawlJobStatus().withCrawlJobId(id).withDone(job.isDone()));
                    }
                });
                return statuses;
            }
            case "getTenantStatus": {
                String tenant = parameters(body, GetTenantStatusParameters[].class).tenant;
                TenantStatus status = new TenantStatus().withTenant(tenant).withRegistered(configurations.containsKey(tenant));
                for (Job job : jobs.values()) {
                    if (job.tenant.equals(tenant)) {
                        status.withActive(status.isActive() || !job.isDone())
                                .withCrawlInitialized(status.isCrawlInitialized() || job.initial && job.isDone());
                    }
                }
                return status;
            }
            case "moveCrawlResources": {
                MoveCrawlResourcesParameters p = parameters(body, MoveCrawlResourcesParameters[].class);
                configurations.put(p.targetTenant, configuration(p.tenant).copy().withName(p.targetTenant));
                configurations.remove(p.tenant);
                for (Job job : jobs.values()) {
                    if (job.tenant.equals(p.tenant)) {
                        job.tenant = p.targetTenant;
                    }
                }
                return null;
            }
            case "deleteCrawlResources": {
                String tenant = parameters(body, DeleteCrawlResourcesParameters[].class).tenant;
                configuration(tenant);
                jobs.values().removeIf(job -> job.tenant.equals(tenant));
                return null;
            }
            case "getIndexDataModel":
                configuration(parameters(body, GetIndexDataModelParameters[].class).tenant);
                return new IndexDataModel();
            case "ping":
                return null;
            default:
                throw new NotFound("Unknown operation: " + operation);
        }
    }

    private TenantCrawlConfiguration configuration(String tenant) throws NotFound {
        TenantCrawlConfiguration configuration = configurations.get(tenant);
        if (configuration == null) {
            throw new NotFound("Unknown tenant: " + tenant);
        }
        return configuration;
    }

    private Job job(String tenant, String crawlJobId) throws NotFound {
        Job job = jobs.get(crawlJobId);
        if (job == null || !job.tenant.equals(tenant)) {
            throw new NotFound("Unknown crawl job " + crawlJobId + " of tenant " + tenant);
        }
        return job;
    }

    private StartCrawlAnswer start(String tenant, boolean initial, long monitorIntervalInMilli) throws NotFound {
        configuration(tenant);
        Job job = new Job();
        job.tenant = tenant;
        job.initial = initial;
        job.monitorIntervalInMilli = monitorIntervalInMilli;
        if (monitorIntervalInMilli > 0) {
            job.deadline = System.currentTimeMillis() + monitorIntervalInMilli;
        }
        String id = UUID.randomUUID().toString();
        jobs.put(id, job);
        return new StartCrawlAnswer().withCrawlJobId(id);
    }

    /**
     * args: the port to listen on.
     */
    public static void main(String[] args) throws IOException {
        CrawlServiceStandIn service = new CrawlServiceStandIn(Integer.parseInt(args[0])).start();
        System.out.println("Crawl service stand-in listening on http://localhost:" + service.port());
    }
}
