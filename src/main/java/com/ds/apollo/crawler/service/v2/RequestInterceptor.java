package com.ds.apollo.crawler.service.v2;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;

/**
 * Handed in by the client's caller; sees, and may replace, each request before it is sent, for
 * example to add authentication.
 */
public interface RequestInterceptor {

  /**
   * Returns the given request or a replacement; declared to throw IOException, so an interceptor
   * may do I/O.
   */
  HttpUriRequest intercept(HttpUriRequest request, HttpClientContext context) throws IOException;
}
