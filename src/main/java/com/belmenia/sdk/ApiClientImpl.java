/*
 * Sends HTTP requests over one OkHttp client. Every request starts from getBuilder, which adds
 * basic-auth credentials split from the API key, API and platform headers, the client time, and
 * the session hash when one exists. getAbsoluteUrl resolves relative URLs against the app's
 * "server_url" preference or the global base URL. The JSON verbs all go through performRequest,
 * which throws HttpResponseException for codes of 300 and above. On success it returns the parsed
 * body with the project ID header added, or an empty object when the body is not JSON. getRaw
 * returns the body text and updates the unread message count from a header.
 */
package com.belmenia.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class ApiClientImpl implements ApiClient {
    private String apiKey;
    private static final String TAG = ApiClient.class.getSimpleName();
    private OkHttpClient client = new OkHttpClient();

    @Override
    public Request.Builder getBuilder() {
        String str = null;
        // The session hash is optional; a missing tracker or an empty hash leaves out its header.
        SessionTracker sessionTracker = Carnival.getInstance().getSessionTracker();
        if (sessionTracker != null) {
            str = sessionTracker.getSessionHash();
        }
        // A fresh builder is made for each call, so the client time in milliseconds is taken when
        // each request is built.
        Request.Builder addHeader = new Request.Builder().addHeader("Authorization", getCredentials()).addHeader("X-Carnival-Api", "7").addHeader("X-Carnival-Platform", "Android").addHeader("X-CLIENT-TIME", getClientTime());
        if (!TextUtils.isEmpty(str)) {
            addHeader.addHeader("X-CARNIVAL-SESSION-HASH", str);
        }
        return addHeader;
    }

    /**
     * Leaves apiKey null, so getCredentials falls back to an empty username and password.
     */
    public ApiClientImpl() {
    }

    public ApiClientImpl(String apiKey) {
        this();
        this.apiKey = apiKey;
    }

    @Override
    public JSONObject get(String relativeUrl) throws IOException {
        return performRequest("GET", relativeUrl, null);
    }

    @Override
    public String getRaw(String relativeUrl) throws IOException {
        // The URL is used as given, not joined to the base URL; only the SDK's own base URL follows
        // the "server_url" setting, as in getAbsoluteUrl.
        Request request = getBuilder().method("GET", null).addHeader("Accept", "text/html")
                .url(getAbsoluteUrl(relativeUrl.replace(Global.getBaseURL(), ""))).build();
        Response response = this.client.newCall(request).execute();
        // A non-empty unread-count header updates the stored count; a non-numeric value makes
        // parseInt throw NumberFormatException.
        String unreadCount = response.header("X-CARNIVAL-UNREAD-COUNT");
        if (!TextUtils.isEmpty(unreadCount)) {
            Message.setUnreadMessageCount(Integer.parseInt(unreadCount));
        }
        ResponseBody responseBody = response.body();
        return responseBody.string();
    }

    @Override
    public JSONObject put(String relativeUrl, JSONObject data) throws IOException {
        return performRequest("PUT", relativeUrl, data);
    }

    @Override
    public JSONObject patch(String relativeUrl, JSONObject data) throws IOException {
        return performRequest("PATCH", relativeUrl, data);
    }

    @Override
    public JSONObject post(String relativeUrl, JSONObject data) throws IOException {
        return performRequest("POST", relativeUrl, data);
    }

    @Override
    public JSONObject post(String relativeUrl) throws IOException {
        // Sends an empty JSON object "{}" rather than no body, so the request still has a JSON
        // content type.
        return performRequest("POST", relativeUrl, new JSONObject());
    }

    @Override
    public JSONObject delete(String relativeUrl) throws IOException {
        // Null data means the DELETE is sent without a body.
        return performRequest("DELETE", relativeUrl, null);
    }

    private String getClientTime() {
        return String.valueOf(new Date().getTime());
    }

    @NonNull
    private JSONObject performRequest(String httpMethod, @Nullable String relativeUrl, JSONObject data) throws IOException {
        RequestBody body = null;
        // Only a non-null payload gets a UTF-8 JSON body; GET and DELETE pass null.
        if (data != null) {
            MediaType contentType = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(contentType, data.toString());
        }
        Request request = getBuilder().method(httpMethod, body).url(getAbsoluteUrl(relativeUrl)).build();
        Response response = this.client.newCall(request).execute();
        // The response is closed before throwing so its connection is released, and the exception
        // carries the status code.
        if (response.code() >= 300) {
            Carnival.getLogger().d("Carnival", "Request unsuccessful: " + response.code() + " " + response.message());
            response.close();
            throw new HttpResponseException(response.code(), "Request unsuccessful: " + response.code() + " " + response.message());
        }
        ResponseBody responseBody = response.body();
        // The header is read before the body is consumed; when it is absent, putOpt adds nothing
        // because its value is null.
        String projectId = response.header("X-CARNIVAL-GOOGLE-PROJECT-ID");
        String responseBodyString = responseBody.string();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject newObject = new JSONObject(responseBodyString);
            newObject.putOpt("project_id", projectId);
            return newObject;
        } catch (JSONException e) {
            return jsonObject;
        }
    }

    private String getCredentials() {
        String username = "";
        String password = "";
        if (!TextUtils.isEmpty(this.apiKey)) {
            // The first 12 characters become the username and the rest the password; a non-empty
            // key shorter than 12 makes substring throw StringIndexOutOfBoundsException.
            username = this.apiKey.substring(0, 12);
            password = this.apiKey.substring(12);
        }
        return Credentials.basic(username, password);
    }

    @Nullable
    private String getAbsoluteUrl(String relativeUrl) {
        // Null, empty, or already absolute URLs (anything starting with "http") are returned
        // unchanged.
        if (TextUtils.isEmpty(relativeUrl) || relativeUrl.startsWith("http")) {
            return relativeUrl;
        }
        // The app's "server_url" setting, when set, stands in for the base URL.
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(
                Carnival.getInstance().getApplicationContext()).getString("server_url", "");
        // One trailing slash is stripped from the setting, so "host/" plus "/v1" gives "host/v1";
        // the global base URL is used as it is.
        return (serverUrl.isEmpty() ? Global.getBaseURL() : serverUrl.replaceAll("/$", "")) + relativeUrl;
    }
}
