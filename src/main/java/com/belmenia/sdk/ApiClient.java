/*
 * Declares the HTTP calls made to the SDK's server. These are one JSON-returning method per verb
 * taking a relative URL, a raw-text GET, and access to a request builder that carries the common
 * headers.
 */
package com.belmenia.sdk;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;

interface ApiClient {
    JSONObject delete(String relativeUrl) throws IOException;

    JSONObject get(String relativeUrl) throws IOException;

    Request.Builder getBuilder();

    String getRaw(String url) throws IOException;

    JSONObject patch(String relativeUrl, JSONObject data) throws IOException;

    JSONObject post(String relativeUrl) throws IOException;

    JSONObject post(String relativeUrl, JSONObject data) throws IOException;

    JSONObject put(String relativeUrl, JSONObject data) throws IOException;
}
