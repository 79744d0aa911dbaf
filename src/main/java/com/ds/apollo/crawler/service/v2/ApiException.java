package com.ds.apollo.crawler.service.v2;

import java.io.IOException;

/**
 * A failed call to the crawl service: either a non-2xx answer, whose status and body are put in
 * the message, or an I/O failure, kept as the cause.
 */
public class ApiException extends Exception {

  public ApiException(int statusCode, String responseBody) {
    // A null body is printed as "null".
    super("HTTP status " + statusCode + ", body: " + responseBody);
  }

  /**
   * No status code is kept in this case, only the I/O cause.
   */
  public ApiException(IOException cause) {
    super(cause);
  }
}
