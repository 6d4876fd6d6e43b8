package com.belmenia.sdk;

import java.io.IOException;

/**
 * Thrown by {@link ApiClientImpl} when the server answers with a status of 300 or above. It is an
 * {@link IOException}, so callers that only handle IO failures still see it, while
 * {@link RequestRunnable} catches it first to report the HTTP status.
 */
class HttpResponseException extends IOException {

  private static final long serialVersionUID = 1L;

  private final int statusCode;

  HttpResponseException(int statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }

  /**
   * @return the HTTP status code of the failed response, e.g. 404
   */
  int getStatusCode() {
    return statusCode;
  }
}
