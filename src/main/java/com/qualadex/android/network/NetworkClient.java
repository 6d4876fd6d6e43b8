/*
 * Runs HTTP requests on a cached thread pool and posts each result to a callback on the main
 * thread. A Builder gathers the method, URL, body, user, result type and callback, then copies
 * them onto one shared NetworkClient. execute snapshots those fields into a Task, so each request
 * must be executed before the next build reconfigures the instance. The Task opens a connection
 * through Utils, which applies the server override and fixed headers, then sends any body, reads
 * the status and fills a Response with text or a bitmap. Status 200, 201 or 202 leads to success;
 * anything else, including a thrown error, leads to failed.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class NetworkClient {

    /**
     * Only the context given on the first getInstance call is kept; contexts passed to later
     * builders do not replace it. Tasks use it for strings and preferences.
     */
    private Context mContext = null;
    private Handler mHandler = null;
    private String mUrl = null;
    private UserAsset mUserAsset = null;
    private Callback mCallback = null;
    private Method mMethod = null;
    private Type mType = null;
    private String mBody = null;

    /**
     * Cached pool: each execute reuses an idle thread or starts a new one, so several requests can
     * run at once.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static final int SAMPLE_SIZE_MAX_DIM = 2560;

    public static final String UTF_8 = "UTF-8";

    private static NetworkClient sInstance = null;

    private NetworkClient(final Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance lazily; synchronized, so two threads building at once still
     * share one client.
     */
    private static synchronized NetworkClient getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }

        return sInstance;
    }

    /**
     * Copies the fields into a new Task at this moment, so later build calls do not change a
     * request that is already queued.
     */
    public void execute() {
        mExecutor.execute(new Task(mHandler, mUrl, mUserAsset, mMethod, mType, mCallback, mBody));
    }

    /**
     * Stops the pool and interrupts running tasks. The singleton keeps this executor, which
     * accepts no further execute calls after shutdown.
     */
    public void destroy() {
        mExecutor.shutdownNow();
    }

    /**
     * Holds its own copy of one request's settings and writes results into its own Response, so
     * concurrent tasks never share result state.
     */
    protected class Task implements Runnable {

        private Response mResponse = new Response();
        private Handler mHandler = null;
        private String mUrl = null;
        private Callback mCallback = null;
        private Method mMethod = null;
        private Type mType = null;
        private UserAsset mUserAsset = null;
        private String mBody = null;

        public Task(final Handler handler, final String url, final UserAsset userAsset,
                final Method method, final Type type, final Callback callback, final String body) {
            mHandler = handler;
            mUrl = url;
            mUserAsset = userAsset;
            mType = type;
            mMethod = method;
            mCallback = callback;
            mBody = body;
        }

        @Override
        public void run() {
            Debug.v();

            boolean isSuccess = false;
            HttpURLConnection connection = null;

            try {
                connection = Utils.createUrlConnection(mContext, mUrl, mUserAsset);

                connection.setRequestMethod(mMethod.toString());
                // A body is sent form-encoded, which keeps its fields out of the URL.
                if (mBody != null) {
                    // Output must be enabled before writeOutputStream calls getOutputStream.
                    connection.setDoOutput(true);
                    // Set after createUrlConnection, so it replaces that method's JSON
                    // Content-Type for requests that carry a body.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    Utils.writeOutputStream(mBody, connection);
                }
                // If writing the body already opened the connection, this call has no further
                // effect.
                connection.connect();

                // Waits for the reply. The code is kept on the Response even when the request is
                // treated as failed.
                final int responseCode = connection.getResponseCode();

                Debug.v("Response Code: %d", responseCode);

                mResponse.responseCode = responseCode;

                // Only 200, 201 and 202 count as success. 401 and every other code go to failed,
                // but their bodies are still read below.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED:

                        isSuccess = true;

                        Debug.v("Success");

                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Debug.v("Unauthorized");
                        break;

                    default:
                        Debug.v("Error");
                        break;
                }

                // The body is read for every status. readInputStream switches to the error stream
                // for codes 300 and above, so a failed call can still carry the server's message.
                if (mType == Type.String) {
                    mResponse.responseContent = Utils.readInputStream(connection);
                } else if (mType == Type.Bitmap) {
                    mResponse.responseBitmap = Utils.readInputStreamAsBitmap(connection);
                }
            } catch (final UnknownHostException e) {
                Debug.v("No internet connection. %s", e);

                // With no resolvable host, the callback receives failed with response code 0,
                // since no status was read, and this localized message as the text.
                mResponse.responseContent = mContext.getString(R.string.check_your_internet_connection);
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Exactly one of the two callbacks is posted for each task that has a callback.
            if (isSuccess) {
                success(mCallback, mResponse);
            } else {
                failed(mCallback, mResponse);
            }
        }

        /**
         * Posts to the handler that the Builder bound to the main looper, so callback code can
         * touch the UI. A null callback means nothing is posted.
         */
        private void success(final Callback callback, final Response response) {
            Debug.v();

            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(response);
                    }
                });
            }
        }

        /**
         * Mirrors success but calls failed, which receives both error statuses and thrown errors.
         */
        private void failed(final Callback callback, final Response response) {
            Debug.v();

            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failed(response);
                    }
                });
            }
        }

    }

    /**
     * Both methods run on the handler's thread, never on the worker thread that ran the request.
     */
    public interface Callback {

        void success(Response response);

        void failed(Response response);

    }

    public enum Method {
        POST,
        GET,
        PUT,
        HEAD,
        PATCH,
        DELETE
    }

    /**
     * Chooses how the body is read: as text through readInputStream or as an image through
     * readInputStreamAsBitmap.
     */
    public enum Type {
        String,
        Bitmap
    }

    /**
     * Defaults are GET, String, an empty URL and no body. The handler is bound to the main looper,
     * so a Builder can be created on any thread.
     */
    public static class Builder {

        private Context mContext = null;
        private Handler mHandler = null;
        private String mUrl = "";
        private UserAsset mUserAsset = null;
        private Callback mCallback = null;
        private Method mMethod = Method.GET;
        private Type mType = Type.String;
        private String mBody = null;

        public Builder(final Context context) {
            mContext = context;
            mHandler = new Handler(Looper.getMainLooper());
        }

        public Builder setUrl(final String url) {
            mUrl = url;
            return this;
        }

        public Builder setUserAsset(final UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

        public Builder setCallback(final Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setMethod(final Method method) {
            mMethod = method;
            return this;
        }

        public Builder setType(final Type type) {
            mType = type;
            return this;
        }

        public Builder setBody(final String body) {
            mBody = body;
            return this;
        }

        /**
         * Writes every setting onto the shared instance, replacing the previous request's values.
         * The returned client is the same object each time.
         */
        public NetworkClient build() {
            NetworkClient client = NetworkClient.getInstance(mContext);

            client.mHandler = mHandler;
            client.mUrl = mUrl;
            client.mUserAsset = mUserAsset;
            client.mCallback = mCallback;
            client.mMethod = mMethod;
            client.mType = mType;
            client.mBody = mBody;

            return client;
        }

    }

    /**
     * Static helpers that the Task calls. The read and write helpers catch their own errors and
     * print them instead of throwing.
     */
    public static class Utils {

        /**
         * The default preference "server_url" points requests at another scheme, host and port,
         * keeping the path and query. Unset, the URL stands.
         */
        @NonNull
        public static String serverUrl(@NonNull final Context context, @NonNull final String url) {
            String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", null);
            if (TextUtils.isEmpty(server)) {
                return url;
            }
            Uri base = Uri.parse(server);
            return Uri.parse(url).buildUpon().scheme(base.getScheme())
                    .encodedAuthority(base.getEncodedAuthority()).build().toString();
        }

        public static HttpURLConnection createUrlConnection(@NonNull final Context context,
                @NonNull final String url) throws IOException {
            Debug.v(url);

            return createUrlConnection(context, url, null);
        }

        public static HttpURLConnection createUrlConnection(@NonNull final Context context,
                @NonNull final String url, @Nullable final UserAsset userAsset) throws IOException {
            Debug.v(url);

            // The server override is applied here, so every connection made through Utils follows
            // server_url.
            final URL link = new URL(serverUrl(context, url));
            final HttpURLConnection connection = (HttpURLConnection) link.openConnection();

            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-Type", "application/json");
            // Header names come from string resources. The values are fixed apart from the device
            // serial.
            connection.setRequestProperty(context.getString(R.string.api_header_x_hltbundleidentifier),
                    "com.gwhizmobile.langepathologyfc");
            connection.setRequestProperty(context.getString(R.string.api_header_platform),
                    context.getString(R.string.api_header_platform_android));
            connection.setRequestProperty(context.getString(R.string.api_header_store), "play");
            connection.setRequestProperty(context.getString(R.string.api_header_build_type), "production");
            connection.setRequestProperty(context.getString(R.string.api_header_menu_version),
                    context.getString(R.string.api_header_menu_version_one));
            connection.setRequestProperty(context.getString(R.string.api_header_app_version), "4.70.2291");
            connection.setRequestProperty(context.getString(R.string.api_header_device_identifier),
                    Build.SERIAL);

            // Without a user, only the fixed headers are sent; with one, its email and token are
            // also sent as credential headers.
            if (userAsset != null) {
                connection.setRequestProperty(context.getString(R.string.api_header_x_user_email),
                        userAsset.getEmail());
                connection.setRequestProperty(context.getString(R.string.api_header_x_user_token),
                        userAsset.getAuthenticationToken());
            }

            return connection;
        }

        public static String readInputStream(final HttpURLConnection connection) {
            Debug.v();

            String string = null;

            InputStream inputStreamGzip = null;
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;

            try {
                // Content-Encoding decides whether a GZIPInputStream wraps the raw stream,
                // matching the Accept-Encoding gzip header set on every connection.
                final String encoding = connection.getHeaderField("Content-Encoding");
                final int responseCode = connection.getResponseCode();

                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    // Codes 300 and above read the error stream, which holds the body of an
                    // unsuccessful reply.
                    if (responseCode >= 300) {
                        inputStreamGzip = connection.getErrorStream();
                    } else {
                        inputStreamGzip = connection.getInputStream();
                    }

                    inputStream = new GZIPInputStream(inputStreamGzip);
                } else {
                    if (responseCode >= 300) {
                        inputStream = connection.getErrorStream();
                    } else {
                        inputStream = connection.getInputStream();
                    }
                }

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                final StringBuilder stringBuilder = new StringBuilder();

                String line;

                // readLine strips line endings and nothing is added between lines, so two lines a
                // and b come back as ab.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                string = stringBuilder.toString();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                // The raw gzip stream is also closed on its own, which covers the case where
                // building the GZIPInputStream wrapper threw.
                if (inputStreamGzip != null) {
                    try {
                        inputStreamGzip.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return string;
        }

        /**
         * Always reads getInputStream, even for error codes. A failed read or undecodable data
         * yields null.
         */
        public static Bitmap readInputStreamAsBitmap(final HttpURLConnection connection) {
            Debug.v();

            Bitmap bitmap = null;
            InputStream inputStream = null;

            try {
                inputStream = new BufferedInputStream(connection.getInputStream());
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        /**
         * Writes the string as UTF-8 bytes. Errors are printed rather than thrown, so the Task
         * goes on to connect either way.
         */
        public static void writeOutputStream(final String string, final HttpURLConnection connection) {
            Debug.v("string: %s, connection: %s", string, connection);

            OutputStream outputStream = null;
            BufferedWriter bufferedWriter = null;

            try {
                outputStream = connection.getOutputStream();
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, UTF_8));

                outputStream.write(string.getBytes(UTF_8));
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
