/*
 * Client for a remote crawl service in which each operation is one JSON POST to a fixed endpoint
 * name appended to a configured base path. A client is created through of or Builder, and callers
 * use either the plain methods, which unwrap the payload, or the WithHttpInfo variants, which also
 * return the response headers. Each WithHttpInfo method in Impl follows the same path. execute
 * runs the request interceptors in order and sends the POST through the shared
 * CloseableHttpClient. A non-2xx status becomes an ApiException carrying the body text. Otherwise
 * the headers are copied into a map and, where the operation returns data, readAnswer decodes the
 * body before the response is closed.
 */
package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.CrawlJobStatus;
import com.ds.apollo.crawler.service.IndexDataModel;
import com.ds.apollo.crawler.service.StartCrawlAnswer;
import com.ds.apollo.crawler.service.TenantStatus;
import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Two layers of operations: the WithHttpInfo methods are abstract and do the HTTP work, and each
 * default method calls its WithHttpInfo counterpart and keeps only the decoded value. An
 * implementation therefore only needs to provide host and the WithHttpInfo methods.
 */
public interface CrawlApiClient {

  /**
   * Returns only the configured host name, without scheme, port or path.
   */
  String host();

  /**
   * Creates a client in one call; Impl copies the interceptor list, so later changes to the
   * caller's list do not reach the client, and a null list fails in that copy.
   */
  static CrawlApiClient of(String protocol, String host, int port, String path,
      CloseableHttpClient closeableHttpClient, List<RequestInterceptor> interceptors) {
    return new Impl(protocol, host, port, path, closeableHttpClient, interceptors);
  }

  /**
   * Starts a Builder with no interceptors; interceptors and a different path can be added before
   * build.
   */
  static Builder builder(String protocol, String host, int port, String path,
      CloseableHttpClient closeableHttpClient) {
    return new Builder(protocol, host, port, path, closeableHttpClient);
  }

  /**
   * Mutable collector of client settings; build can be called several times, and each call makes
   * an independent Impl from the current settings.
   */
  class Builder {
    private String protocol;
    private String host;
    private int port;
    private String path;
    private CloseableHttpClient closeableHttpClient;
    /**
     * Grows with each withRequestInterceptors call and is never cleared, so repeated calls append
     * rather than replace; the order of additions is the order in which the interceptors later
     * run.
     */
    private List<RequestInterceptor> interceptors;

    /**
     * Each reference argument is null-checked here, so a missing setting fails at construction
     * rather than at the first request.
     */
    public Builder(String protocol, String host, int port, String path,
        CloseableHttpClient closeableHttpClient) {
      this.protocol = Objects.requireNonNull(protocol);
      this.host = Objects.requireNonNull(host);
      this.port = Objects.requireNonNull(port);
      this.path = Objects.requireNonNull(path);
      this.closeableHttpClient = Objects.requireNonNull(closeableHttpClient);
      this.interceptors = new ArrayList<>();
    }

    /**
     * Replaces the base path given to the constructor; execute concatenates it directly with the
     * endpoint name, so "/api" becomes "/api/ping" while "/api/" becomes "/api//ping".
     */
    public Builder withPath(String path){
      this.path = Objects.requireNonNull(path);
      return this;
    }

    /**
     * Appends the given interceptors after any already added, keeping their argument order.
     */
    public Builder withRequestInterceptors(RequestInterceptor... requestInterceptors) {
      this.interceptors.addAll(Arrays.asList(requestInterceptors));
      return this;
    }

    /**
     * Same as the varargs form for an existing list; the elements are copied into the builder's
     * list, so the caller's list is not kept.
     */
    public Builder withRequestInterceptors(List<RequestInterceptor> requestInterceptors) {
      this.interceptors.addAll(requestInterceptors);
      return this;
    }

    /**
     * Impl copies the interceptor list, so interceptors added to this builder after build do not
     * affect the returned client.
     */
    public CrawlApiClient build() {
      return new Impl(protocol, host, port, path, closeableHttpClient, this.interceptors);
    }
  }

  default void registerOrUpdateCrawlConfiguration(
      RegisterOrUpdateCrawlConfigurationParameters params) throws ApiException {
    this.registerOrUpdateCrawlConfigurationWithHttpInfo(params);
  }

  default void unregisterCrawlConfiguration(
      UnregisterCrawlConfigurationParameters params) throws ApiException {
    this.unregisterCrawlConfigurationWithHttpInfo(params);
  }

  /**
   * Returns null instead of throwing when the response carries no value; a non-2xx status still
   * throws ApiException.
   */
  default TenantCrawlConfiguration getRegisteredCrawlConfiguration(
      GetRegisteredCrawlConfigurationParameters params) throws ApiException {
    ApiResponse<TenantCrawlConfiguration> response = this.getRegisteredCrawlConfigurationWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  /**
   * Returns the decoded start answer, or null when the response holds no value.
   */
  default StartCrawlAnswer startCrawl(StartCrawlParameters params) throws ApiException {
    ApiResponse<StartCrawlAnswer> response = this.startCrawlWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default StartCrawlAnswer startMonitoredCrawl(StartMonitoredCrawlParameters params) throws ApiException {
    ApiResponse<StartCrawlAnswer> response = this.startMonitoredCrawlWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default void stopCrawl(StopCrawlParameters params) throws ApiException {
    this.stopCrawlWithHttpInfo(params);
  }

  default void monitorCrawl(MonitorCrawlParameters params) throws ApiException {
    this.monitorCrawlWithHttpInfo(params);
  }

  /**
   * Returns a boxed Boolean, so a caller unboxing it directly gets a NullPointerException when the
   * response holds no value.
   */
  default Boolean isCrawlJobDone(IsCrawlJobDoneParameters params) throws ApiException {
    ApiResponse<Boolean> response = this.isCrawlJobDoneWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default void moveCrawlResources(MoveCrawlResourcesParameters params) throws ApiException {
    this.moveCrawlResourcesWithHttpInfo(params);
  }

  default void deleteCrawlResources(DeleteCrawlResourcesParameters params) throws ApiException {
    this.deleteCrawlResourcesWithHttpInfo(params);
  }

  /**
   * The list comes from Arrays.asList in Impl, so it is fixed-size: set works, but add and remove
   * throw UnsupportedOperationException.
   */
  default List<CrawlJobStatus> getCrawlJobsStatuses(GetCrawlJobsStatusesParameters params) throws ApiException {
    ApiResponse<List<CrawlJobStatus>> response = this.getCrawlJobsStatusesWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default CrawlJobStatus getCrawlJobStatus(GetCrawlJobStatusParameters params) throws ApiException {
    ApiResponse<CrawlJobStatus> response = this.getCrawlJobStatusWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default TenantStatus getTenantStatus(GetTenantStatusParameters params) throws ApiException {
    ApiResponse<TenantStatus> response = this.getTenantStatusWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  default IndexDataModel getIndexDataModel(GetIndexDataModelParameters params) throws ApiException {
    ApiResponse<IndexDataModel> response = this.getIndexDataModelWithHttpInfo(params);
    return response.getValue().orElse(null);
  }

  /**
   * Succeeds silently for any 2xx reply and throws ApiException otherwise, so it can serve as a
   * reachability check.
   */
  default void ping(PingParameters params) throws ApiException {
    this.pingWithHttpInfo(params);
  }

  ApiResponse<Void> registerOrUpdateCrawlConfigurationWithHttpInfo(
      RegisterOrUpdateCrawlConfigurationParameters params) throws ApiException;

  ApiResponse<Void> unregisterCrawlConfigurationWithHttpInfo(
      UnregisterCrawlConfigurationParameters params) throws ApiException;

  ApiResponse<TenantCrawlConfiguration> getRegisteredCrawlConfigurationWithHttpInfo(
      GetRegisteredCrawlConfigurationParameters params) throws ApiException;

  ApiResponse<StartCrawlAnswer> startCrawlWithHttpInfo(StartCrawlParameters params) throws ApiException;

  ApiResponse<StartCrawlAnswer> startMonitoredCrawlWithHttpInfo(StartMonitoredCrawlParameters params) throws ApiException;

  ApiResponse<Void> stopCrawlWithHttpInfo(StopCrawlParameters params) throws ApiException;

  ApiResponse<Void> monitorCrawlWithHttpInfo(MonitorCrawlParameters params) throws ApiException;

  ApiResponse<Boolean> isCrawlJobDoneWithHttpInfo(IsCrawlJobDoneParameters params) throws ApiException;

  ApiResponse<Void> moveCrawlResourcesWithHttpInfo(MoveCrawlResourcesParameters params) throws ApiException;

  ApiResponse<Void> deleteCrawlResourcesWithHttpInfo(DeleteCrawlResourcesParameters params) throws ApiException;

  ApiResponse<List<CrawlJobStatus>> getCrawlJobsStatusesWithHttpInfo(GetCrawlJobsStatusesParameters params) throws ApiException;

  ApiResponse<CrawlJobStatus> getCrawlJobStatusWithHttpInfo(GetCrawlJobStatusParameters params) throws ApiException;

  ApiResponse<TenantStatus> getTenantStatusWithHttpInfo(GetTenantStatusParameters params) throws ApiException;

  ApiResponse<IndexDataModel> getIndexDataModelWithHttpInfo(GetIndexDataModelParameters params) throws ApiException;

  ApiResponse<Void> pingWithHttpInfo(PingParameters params) throws ApiException;

  /**
   * Sends every operation over the shared CloseableHttpClient, which it uses but does not close;
   * closing that client stays with whoever created it.
   */
  class Impl implements CrawlApiClient {

    private final String protocol;

    private final String host;

    private final int port;

    /**
     * Base path that prefixes every endpoint name in execute.
     */
    private final String path;

    private final CloseableHttpClient closeableHttpClient;

    /**
     * Private copy of the interceptors given at construction, applied to each request in list
     * order.
     */
    private final List<RequestInterceptor> requestInterceptors;

    /**
     * Single mapper used both to write request bodies in execute and to read response bodies in
     * readAnswer.
     */
    private final ObjectMapper mapper;

    private Impl(String protocol, String host, int port, String path, CloseableHttpClient closeableHttpClient,
        List<RequestInterceptor> requestInterceptors) {
      this.protocol = Objects.requireNonNull(protocol);
      this.host = Objects.requireNonNull(host);
      // port is a primitive and is boxed here, so this check cannot fail; any int passes, and
      // URIBuilder leaves the port out of the URI when it is negative.
      this.port = Objects.requireNonNull(port);
      this.path = Objects.requireNonNull(path);
      this.closeableHttpClient = Objects.requireNonNull(closeableHttpClient);
      // Copying decouples the client from later changes to the Builder's or caller's list.
      this.requestInterceptors = new ArrayList<>(requestInterceptors);
      this.mapper = new ObjectMapper();
    }

    @Override
    public String host() {
      return host;
    }

    @Override
    public ApiResponse<Void> registerOrUpdateCrawlConfigurationWithHttpInfo(
        RegisterOrUpdateCrawlConfigurationParameters params) throws ApiException {
      // Try-with-resources closes the response, and with it the connection's content stream, on
      // every path, including the ApiException thrown for a bad status.
      try (CloseableHttpResponse resp = this.execute("/registerOrUpdateCrawlConfiguration", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        // Integer division keeps only the status class: 200/100 and 204/100 both give 2 and pass,
        // while 199/100 gives 1 and 302/100 gives 3, so both throw.
        if (statusCode / 100 != 2) {
          // The error body is read as text before the response closes; if reading it raises an
          // IOException, the catch below wraps that instead, and the status code is lost.
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        // HashMap.put overwrites, so a header name sent more than once keeps only its last value.
        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }

        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> unregisterCrawlConfigurationWithHttpInfo(
        UnregisterCrawlConfigurationParameters params) throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/unregisterCrawlConfiguration", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }

        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<TenantCrawlConfiguration> getRegisteredCrawlConfigurationWithHttpInfo(
        GetRegisteredCrawlConfigurationParameters params) throws ApiException {
      // Unlike the error path, the success path below decodes the body with readAnswer, so it must
      // run inside this try before the response is closed.
      try (CloseableHttpResponse resp = this.execute("/getRegisteredCrawlConfiguration", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }

        // readAnswer runs before the builder stores the result, so a decode failure throws
        // IOException and becomes an ApiException with no headers returned.
        return ApiResponse.<TenantCrawlConfiguration>builder().headers(headers)
            .ok(readAnswer(resp, TenantCrawlConfiguration.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<StartCrawlAnswer> startCrawlWithHttpInfo(StartCrawlParameters params)
        throws ApiException {
      // The same request, status check and header copy as the other operations; only the endpoint
      // name and the decoded type differ.
      try (CloseableHttpResponse resp = this.execute("/startCrawl", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<StartCrawlAnswer>builder().headers(headers)
            .ok(readAnswer(resp, StartCrawlAnswer.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<StartCrawlAnswer> startMonitoredCrawlWithHttpInfo(
        StartMonitoredCrawlParameters params) throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/startMonitoredCrawl", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<StartCrawlAnswer>builder().headers(headers)
            .ok(readAnswer(resp, StartCrawlAnswer.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> stopCrawlWithHttpInfo(StopCrawlParameters params) throws ApiException {
      // A 2xx reply with any body is accepted; the body is not read, and closing the response
      // discards it.
      try (CloseableHttpResponse resp = this.execute("/stopCrawl", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> monitorCrawlWithHttpInfo(MonitorCrawlParameters params)
        throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/monitorCrawl", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Boolean> isCrawlJobDoneWithHttpInfo(IsCrawlJobDoneParameters params)
        throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/isCrawlJobDone", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        // The body is decoded directly to Boolean, so the server's reply is expected to be a bare
        // JSON boolean.
        return ApiResponse.<Boolean>builder().headers(headers).ok(readAnswer(resp, Boolean.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> moveCrawlResourcesWithHttpInfo(MoveCrawlResourcesParameters params)
        throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/moveCrawlResources", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> deleteCrawlResourcesWithHttpInfo(DeleteCrawlResourcesParameters params)
        throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/deleteCrawlResources", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<List<CrawlJobStatus>> getCrawlJobsStatusesWithHttpInfo(
        GetCrawlJobsStatusesParameters params) throws ApiException {
      // Each call passes a single params object, so the request body is a one-element JSON array.
      try (CloseableHttpResponse resp = this.execute("/getCrawlJobsStatuses", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        // The body is decoded as an array and then wrapped, because a Class token cannot carry the
        // List element type; the resulting list is backed by that array.
        return ApiResponse.<List<CrawlJobStatus>>builder().headers(headers)
            .ok(Arrays.asList(readAnswer(resp, CrawlJobStatus[].class)));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<CrawlJobStatus> getCrawlJobStatusWithHttpInfo(GetCrawlJobStatusParameters params) throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/getCrawlJobStatus", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<CrawlJobStatus>builder().headers(headers)
            .ok(readAnswer(resp, CrawlJobStatus.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<TenantStatus> getTenantStatusWithHttpInfo(
        GetTenantStatusParameters params) throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/getTenantStatus", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<TenantStatus>builder().headers(headers)
            .ok(readAnswer(resp, TenantStatus.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<IndexDataModel> getIndexDataModelWithHttpInfo(GetIndexDataModelParameters params) throws ApiException {
      // The decoded type is the only difference from getTenantStatusWithHttpInfo; the request,
      // status and header handling are identical.
      try (CloseableHttpResponse resp = this.execute("/getIndexDataModel", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<IndexDataModel>builder().headers(headers)
            .ok(readAnswer(resp, IndexDataModel.class));
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    @Override
    public ApiResponse<Void> pingWithHttpInfo(PingParameters params)
        throws ApiException {
      try (CloseableHttpResponse resp = this.execute("/ping", params)) {
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode / 100 != 2) {
          throw new ApiException(statusCode, resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity()));
        }

        HashMap<String, String> headers = new HashMap<>();
        Header[] respHeaders = resp.getAllHeaders();
        for (Header header : respHeaders) {
          headers.put(header.getName(), header.getValue());
        }
        return ApiResponse.<Void>builder().headers(headers).noContent();
      } catch (IOException ioe) {
        throw new ApiException(ioe);
      }
    }

    /**
     * Builds the POST for one endpoint and returns the open response; the caller owns it and must
     * close it, which each WithHttpInfo method does with try-with-resources.
     */
    private CloseableHttpResponse execute(String url, Object... params)
        throws IOException, ApiException {
      URIBuilder uriBuilder = new URIBuilder();
      uriBuilder.setScheme(protocol);
      uriBuilder.setHost(host);
      uriBuilder.setPort(port);
      uriBuilder.setPath(path + url);

      HttpPost method = new HttpPost(uriBuilder.toString());

      // Parameters are sent as a JSON array
      if (params.length > 0) {
        // One argument produces "[{...}]", and two produce "[{...},{...}]", with the comma written
        // only before the second and later elements.
        StringWriter w = new StringWriter();
        w.append("[");
        for (int i = 0; i < params.length; i++) {
          if (i > 0) {
            w.append(",");
          }
          mapper.serialize(w, params[i]);
        }
        w.append("]");
        // The body is encoded as UTF-8 explicitly rather than with the entity's default charset.
        method.setEntity(new StringEntity(w.toString(), StandardCharsets.UTF_8));
      }
      // Set even when there are no params and no entity, so such a request declares JSON but sends
      // no body.
      method.setHeader("Content-Type", "application/json");

      // One context per request; each interceptor gets the same ctx, and it is passed on to
      // execute, so attributes an interceptor stores there are visible to the HTTP client.
      HttpClientContext ctx = HttpClientContext.create();
      HttpUriRequest req = method;
      for (RequestInterceptor interceptor : this.requestInterceptors) {
        // An interceptor may return a different request object, and the next interceptor receives
        // that replacement, so order matters when several modify the same header or wrap the
        // request.
        req = interceptor.intercept(req, ctx);
      }
      return closeableHttpClient.execute(req, ctx);
    }

    /**
     * Uses getEntity without a null check, so a response without an entity raises
     * NullPointerException, which is not an IOException and is therefore not wrapped as
     * ApiException by the callers.
     */
    private <T> T readAnswer(HttpResponse httpResponse, Class<T> clazz) throws IOException {
      // Closing the content stream here releases it as soon as decoding finishes, before the
      // caller closes the response itself.
      try (InputStream is = httpResponse.getEntity().getContent()) {
        return mapper.deserialize(is, clazz);
      }
    }
  }

}
