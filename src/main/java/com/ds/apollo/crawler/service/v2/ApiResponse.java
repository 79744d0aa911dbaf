package com.ds.apollo.crawler.service.v2;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * The answer of a crawl service call: the response headers and, unless there was no content, the
 * value read from the body.
 */
public class ApiResponse<T> {

  private final Map<String, String> headers;

  private final T value;

  /**
   * Private, so instances come only from the builder.
   */
  private ApiResponse(Map<String, String> headers, T value) {
    this.headers = headers;
    this.value = value;
  }

  public static <T> Builder<T> builder() {
    return new Builder<>();
  }

  /**
   * Empty when the call had no content, or when the body held JSON null.
   */
  public Optional<T> getValue() {
    return Optional.ofNullable(value);
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public static class Builder<T> {

    /**
     * Stays empty when headers() is never called; a null passed to headers() is kept as null.
     */
    private Map<String, String> headers = Collections.emptyMap();

    public Builder<T> headers(Map<String, String> headers) {
      this.headers = headers;
      return this;
    }

    /**
     * ok(null) gives the same result as noContent().
     */
    public ApiResponse<T> ok(T value) {
      return new ApiResponse<>(headers, value);
    }

    public ApiResponse<T> noContent() {
      return new ApiResponse<>(headers, null);
    }
  }
}
