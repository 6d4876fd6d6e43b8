/*
 * Drives the user account flows against a remote web service: sign-in by email and password or by
 * Facebook token, registration, logout, progress reset, and a two-step password change. Sign-in
 * and registration run blocking HttpURLConnection calls inside AsyncTask subclasses. These fill an
 * ApiMessage off the main thread and report it to a UsersCallback in onPostExecute. The other
 * requests go through NetworkClient with their own callbacks. A successful sign-in saves the user
 * through AssetHelper and marks it active in UserHelper by email. A password change needs
 * resetPassword to run first, since it stores the reset_password_token that updatePassword
 * requires.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.SimpleUserRegistration;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {

    public static void startSession(@NonNull Context context, String email, String password,
            String facebookAuthToken, UsersCallback callback) {
        // Only whether the password and the token are null is logged; their values are masked as
        // ***.
        Debug.v("email: %s, password: %s, facebook token: %s, callback: ", email,
                password == null ? null : "***", facebookAuthToken == null ? null : "***", callback);

        if (TextUtils.isEmpty(facebookAuthToken) &&
                (TextUtils.isEmpty(email)
                        || TextUtils.isEmpty(password)
                        || !android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches())) {
            Debug.v();
            if (callback != null) {
                callback.onError(0, context.getString(R.string.ua_message_email_or_password_is_not_valid));
            }
        } else {
            new StartSessionTask(context, email != null ? email.toLowerCase().trim() : null, password, facebookAuthToken,
                    callback).execute();
        }
    }

    /**
     * Signs out on the device. It clears the stored authentication token but keeps the saved user,
     * cancels sync for the account, reports to analytics and relaunches the app. Nothing happens
     * when there is no active user or its saved asset cannot be loaded.
     */
    public static void logout(@NonNull Context context) {
        Debug.v();
        String oldUserEmail = UserHelper.getActiveUser(context);
        if (!TextUtils.isEmpty(oldUserEmail)) {
            UserAsset userAsset = AssetHelper.loadUser(context, oldUserEmail);
            if (userAsset != null) {
                SyncUtils.cancelSync(SyncUtils.getUserAccount());
                userAsset.setAuthenticationToken(null);
                AssetHelper.saveUser(context, userAsset);

                HashMap<String, String> properties = new HashMap<>();
                // The result-code property is the HTTP 203 status constant, sent with the old
                // email as the analytics identity.
                properties.put(context.getString(R.string.property_result_code), String.valueOf(HttpURLConnection.HTTP_NOT_AUTHORITATIVE));
                Analytics.getInstance().identify(oldUserEmail, properties);

                resetActivity(context);
            }
        }
    }

    /**
     * Relaunches the app's launch activity for the given package name. CLEAR_TASK only takes
     * effect together with NEW_TASK, and NEW_TASK also allows starting from a non-activity
     * Context. Together with CLEAR_TOP, these flags discard the existing back stack so the app
     * restarts from its entry screen.
     */
    public static void resetActivity(@NonNull Context context) {
        Debug.v();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.gwhizmobile.langemedicalflashcards.pathology");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the server to reset the user's progress through resetUser, then deletes the sync states
     * stored on the device for the user's email.
     */
    public static void clearProgress(@NonNull Context context, @NonNull View view,  @NonNull UserAsset userAsset) {
        Debug.v();
        Debug.v("user: %s", userAsset);
        resetUser(context, view, userAsset);
        SyncUtils.deleteStates(context, userAsset.getEmail(), 0);
    }

    /**
     * Applies the same email and password checks as startSession, with no Facebook path. A
     * callback is required here, because onError is called on it directly when validation fails.
     */
    public static void registerUser(@NonNull Context context, String firstName, String email, String password, UsersCallback callback) {
        Debug.v();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)
                || !android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            callback.onError(0, context.getString(R.string.ua_message_email_or_password_is_not_valid));
        }
        else {
            // The task registers with this lower-cased, trimmed email and later signs in with it.
            new RegisterUserOnCMSTask(context, firstName, email.toLowerCase().trim(), password, callback).execute();
        }
    }

    /**
     * First step of a password change. The task fetches a reset token for the user and saves it on
     * the asset, and updatePassword later needs that token.
     */
    public static void resetPassword(Context context, UserAsset user, UsersCallback callback) {
        Debug.v(user);
        new ResetPasswordTask(context, user, callback).execute();
    }

    /**
     * POSTs a reset request authenticated with the given user asset. On success the app is
     * relaunched and a snackbar confirms the reset; on failure only a snackbar is shown. The view
     * serves only as the snackbar anchor.
     */
    public static void resetUser(@NonNull final Context context, @NonNull final View view, @NonNull final UserAsset userAsset) {
        Debug.v("Resetting user on api..");

        final NetworkClient.Callback requestCallback = new NetworkClient.Callback() {

            @Override
            public void success(Response response) {
                Debug.v("Resetting user success: %s", response);
                resetActivity(context);
                Snackbar.make(view, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG).show();

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
                // Only a successful reset updates the last-reset time in analytics.
                Analytics.getInstance().updateLastResetAt();
            }

            @Override
            public void failed(Response response) {
                Debug.v("Resetting user error: %s", response);
                Snackbar.make(view, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG).show();

                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, properties);
            }

        };

        NetworkClient.Builder networkClientBuilder = new NetworkClient.Builder(context);
        networkClientBuilder
                .setCallback(requestCallback)
                .setMethod(NetworkClient.Method.POST)
                .setUserAsset(userAsset)
                .setUrl("https://hlt-web-service.herokuapp.com/api/v3/user/reset");

        NetworkClient networkClient = networkClientBuilder.build();
        networkClient.execute();
    }

    /**
     * Asks the server to send a reset email, passing the address as query parameters built by
     * Utils.createUserParams. Success calls onSuccess(null), because no user data comes back. An
     * empty or invalid email is rejected on the device with code 0, and no request is made.
     */
    public static void sendResetEmail(final Context context, String email, final UsersCallback usersCallback) {
        Debug.v(email);
        if (!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {

            final NetworkClient.Callback callback = new NetworkClient.Callback() {

                @Override
                public void success(Response response) {
                    Debug.v(response);
                    if (usersCallback != null) {
                        usersCallback.onSuccess(null);
                    }
                }

                @Override
                public void failed(Response response) {
                    Debug.v(response);
                    if (usersCallback != null) {
                        // The raw response body becomes the message when it is present, with the
                        // localized text used only when it is null. The server's status code is
                        // passed on unchanged.
                        String message = response.getResponseString();
                        if (message == null) {
                            message = context.getString(R.string.ua_message_user_unable_to_reset_password);
                        }
                        usersCallback.onError(response.getResponseCode(), message);
                    }
                }

            };

            NetworkClient.Builder builder = new NetworkClient.Builder(context);
            builder
                .setCallback(callback)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://hlt-web-service.herokuapp.com/api/v3/send_reset_email?" +
                    Utils.createUserParams(email));

            NetworkClient networkClient = builder.build();
            networkClient.execute();
        }
        else {
            usersCallback.onError(0, context.getString(R.string.ua_message_email_or_password_is_not_valid));
        }
    }

    /**
     * Second step of a password change. It needs the reset_password_token saved by resetPassword
     * and a non-empty password, otherwise it fails at once with code 0. The new password is sent
     * twice, as password and confirmation, in a PUT body. On success the reset token is cleared,
     * so a second call fails the check below until resetPassword runs again.
     */
    public static void updatePassword(@NonNull final Context context, final UserAsset userAsset, String password, final UsersCallback usersCallback) {
        Debug.v(userAsset);

        if (userAsset == null || userAsset.getResetPasswordToken() == null || TextUtils.isEmpty(password)) {
            usersCallback.onError(0, context.getString(R.string.ua_message_user_unable_to_reset_password));
            return;
        }

        final NetworkClient.Callback requestCallback = new NetworkClient.Callback() {

            @Override
            public void success(Response response) {
                Debug.v("Success: %s", response);
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    // getString throws when the key is missing. The catch turns that into onError
                    // with code 200 and "No token returned", because the request itself succeeded.
                    String token = jsonObject.getString("authentication_token");

                    userAsset.setAuthenticationToken(token);
                    userAsset.setResetPasswordToken(null);
                    AssetHelper.saveUser(context, userAsset);

                    if (usersCallback != null) {
                        usersCallback.onSuccess(userAsset);
                    }
                } catch (Exception e) {
                    Debug.v(e);
                    if (usersCallback != null) {
                        usersCallback.onError(HttpURLConnection.HTTP_OK, "No token returned");
                    }
                }
            }

            @Override
            public void failed(Response response) {
                Debug.v("Failed: %s", response);
                try {
                    // The first entry of a JSON "errors" array becomes the message. For example,
                    // {"errors":["Password is too short"]} reports that text with code 400. A body
                    // that is not JSON, or has no such array, falls through to the raw-body
                    // message below.
                    JSONObject responseJson = new JSONObject(response.getResponseString());
                    JSONArray errors = responseJson.optJSONArray("errors");
                    if (errors != null && errors.length() > 0) {
                        if (usersCallback != null) {
                            usersCallback.onError(HttpURLConnection.HTTP_BAD_REQUEST, errors.optString(0));
                        }
                        return;
                    }
                } catch (Exception e) {
                    Debug.v(e);
                }

                if (usersCallback != null) {
                    String message = response.getResponseString();
                    if (message == null) {
                        message = context.getString(R.string.ua_message_user_unable_to_reset_password);
                    }
                    // Every failure in this callback is reported as 400, whatever status the
                    // server returned.
                    usersCallback.onError(HttpURLConnection.HTTP_BAD_REQUEST, message);
                }
            }

        };

        NetworkClient.Builder networkClientBuilder = new NetworkClient.Builder(context);
        networkClientBuilder
                .setCallback(requestCallback)
                .setMethod(NetworkClient.Method.PUT)
                .setUrl("https://hlt-web-service.herokuapp.com/api/v3/passwords")
                .setBody(Utils.createUpdatePasswordParams(userAsset.getResetPasswordToken(), password, password));

        NetworkClient networkClient = networkClientBuilder.build();
        networkClient.execute();
    }

    /**
     * Result passed from a background task to onPostExecute. code is the HTTP status or a value
     * set by the failure path, message is the error text for the user, and user is set only on
     * success. The enclosing class reads these private fields directly.
     */
    public static class ApiMessage {
        private int code;
        private String message;
        private UserAsset user;
    }

    /**
     * Blocking sign-in request, so it must run off the main thread; both tasks call it from
     * doInBackground. Any status of 300 or above is reported as invalid credentials, whatever the
     * body says. If a 2xx body does not parse to a user, the result has neither user nor message,
     * and callers see an error carrying the 2xx code and a null message.
     */
    private static ApiMessage getSessionUser(@NonNull Context context, String email, String password, String facebookAuthToken) {
        ApiMessage apiMessage = new ApiMessage();
        HttpURLConnection connection = null;
        try {
            connection = NetworkClient.Utils.createUrlConnection(context,
                    "https://hlt-web-service.herokuapp.com/api/v3/sessions");
            connection.setRequestMethod("POST");
            // The credentials go in a form body, so they stay out of the URL.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            NetworkClient.Utils.writeOutputStream(Utils.createUserParams(email, password, facebookAuthToken), connection);
            connection.connect();
            apiMessage.code = connection.getResponseCode();
            String response = NetworkClient.Utils.readInputStream(connection);
            // The connection is disconnected here once the body has been read. The finally block
            // disconnects again, which also covers the paths where an exception skips this line.
            connection.disconnect();

            Debug.v("Status: %d", apiMessage.code);
            Debug.v(response);

            if (apiMessage.code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                apiMessage.message = context.getString(R.string.ua_message_email_or_password_is_not_valid);
            } else {
                Debug.v("Successfully started session.");

                // Get user data returned.
                UserAsset user = UserAsset.fromJson(response);
                Debug.v(user);
                if (user != null) {
                    // A Facebook sign-in that returns a user without an email is rejected and
                    // nothing is saved, because users are stored and marked active by email.
                    if (!TextUtils.isEmpty(facebookAuthToken) && user.getEmail() == null) {
                        apiMessage.message = context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account);
                    } else {
                        // Save user offline.
                        AssetHelper.saveUser(context, user);
                        UserHelper.setActiveUser(context, user.getEmail());
                        apiMessage.user = user;

                        // Link local purchase receipts with the user on the server,
                        // then download the user's receipts if that succeeded.
                        com.qualadex.android.sync.Response linkPurchasesResponse =
                                SyncUtils.uploadPurchaseReceipts(context, user);

                        if (linkPurchasesResponse.successful) {
                            SyncUtils.downloadPurchaseReceipts(context, user);
                        }
                    }
                }
            }
        } catch (UnknownHostException e) {
            Debug.e("No internet connection: " + e);
            // Any caught failure maps to 400 so callers see an error code. Only an unknown host
            // gets the connectivity message.
            apiMessage.code = HttpURLConnection.HTTP_BAD_REQUEST;
            apiMessage.message = context.getString(R.string.check_your_internet_connection);
        } catch (Exception e) {
            Debug.e(e);
            apiMessage.code = HttpURLConnection.HTTP_BAD_REQUEST;
            apiMessage.message = "Bad Request";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return apiMessage;
    }

    /**
     * Runs getSessionUser on a background thread and delivers the outcome on the main thread. It
     * calls onSuccess when a user came back, otherwise onError with the stored code and message,
     * and the message may be null.
     */
    private static class StartSessionTask extends AsyncTask<Void, Void, ApiMessage> {

        private UsersCallback usersCallback;
        private Context context;
        private String email;
        private String password;
        private String facebookAuthToken;

        public StartSessionTask(@NonNull Context context, String email, String password, String facebookAuthToken, UsersCallback usersCallback) {
            this.context = context;
            this.email = email;
            this.password = password;
            this.facebookAuthToken = facebookAuthToken;
            this.usersCallback = usersCallback;
        }

        @Override
        protected ApiMessage doInBackground(Void... params) {
            return getSessionUser(context, email, password, facebookAuthToken);
        }

        @Override
        protected void onPostExecute(ApiMessage msg) {
            Debug.v();
            if (usersCallback != null) {
                if (msg.user != null) {
                    usersCallback.onSuccess(msg.user);
                } else {
                    usersCallback.onError(msg.code, msg.message);
                }
            }
        }
    }

    /**
     * Registers a new account with a JSON body, then signs in right away with the same credentials
     * through getSessionUser.
     */
    private static class RegisterUserOnCMSTask extends AsyncTask<Void, Void, ApiMessage> {

        private UsersCallback callback;
        private String firstName;
        private String email;
        private String password;
        private Context context;

        public RegisterUserOnCMSTask(@NonNull Context context, String firstName, String email, String password, UsersCallback callback) {
            this.context = context;
            this.callback = callback;
            this.firstName = firstName;
            this.email = email;
            this.password = password;
        }

        /**
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected ApiMessage doInBackground(Void... params) {
            Debug.v();
            ApiMessage apiMessage = new ApiMessage();
            // This default text is kept when a non-network exception is caught; the code then
            // stays 0.
            apiMessage.message = context.getString(R.string.ua_message_user_unable_to_register);
            HttpURLConnection connection = null;
            try {
                // Build POST request.
                SimpleUserRegistration info = new SimpleUserRegistration();
                info.user.first_name = firstName;
                info.user.email = email;
                info.user.password = password;
                info.user.password_confirmation = password;

                // Only fields marked with Gson's @Expose are serialized, so SimpleUserRegistration
                // decides exactly which keys are sent.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String json = gson.toJson(info);

                connection = NetworkClient.Utils.createUrlConnection(context,
                        "https://hlt-web-service.herokuapp.com/api/v3/registrations");

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                NetworkClient.Utils.writeOutputStream(json, connection);
                connection.connect();
                int status = connection.getResponseCode();
                String response = NetworkClient.Utils.readInputStream(connection);
                connection.disconnect();
                Debug.v(status);

                // On an error status the default text is replaced by the first "errors" entry. It
                // becomes null when the body has no such array or is not JSON.
                if (status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    String message = null;
                    try {
                        JSONObject json_data = new JSONObject(response);
                        JSONArray array = json_data.optJSONArray("errors");
                        if (array != null && array.length() > 0) {
                            message = array.get(0).toString();
                        }
                    } catch (JSONException e) {
                        Debug.v("JSON parsing error.  Cannot retrieve error message.");
                    }

                    Debug.v(message);
                    apiMessage.code = status;
                    apiMessage.message = message;
                } else {
                    Debug.v("Successfully Registered User on CMS");
                    Debug.v(response);

                    // If the registration body does not parse to a user, no sign-in is attempted.
                    // The callback then gets an error with code 0 and the default registration
                    // text.
                    UserAsset user = UserAsset.fromJson(response);
                    if (user != null) {
                        // Replaces the whole result with the sign-in outcome, so a successful
                        // sign-in supplies a user that is already saved, active and has had its
                        // purchase receipts synced.
                        apiMessage = getSessionUser(context, email, password, null);
                        // If sign-in fails after registration succeeded, the user from the
                        // registration response is saved and made active under the lower-cased
                        // email instead. Registration still reports success in that case.
                        if (apiMessage.user == null) {
                            String lowerCaseEmail = email.toLowerCase();
                            user.setEmail(lowerCaseEmail);
                            AssetHelper.saveUser(context, user);
                            UserHelper.setActiveUser(context, lowerCaseEmail);
                            apiMessage.user = user;
                        }
                    }
                }
            } catch (UnknownHostException e) {
                Debug.e("No internet connection: " + e);
                // The code stays 0 here, and only the message changes.
                apiMessage.message = context.getString(R.string.check_your_internet_connection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return apiMessage;
        }

        @Override
        protected void onPostExecute(ApiMessage apiMessage) {
            Debug.v(apiMessage);
            if (callback != null) {
                if (apiMessage.user != null) {
                    callback.onSuccess(apiMessage.user);
                } else {
                    callback.onError(apiMessage.code, apiMessage.message);
                }
            }
        }

    }

    /**
     * Requests a reset_password_token for a signed-in user, authenticating with the X-User-Email
     * and X-User-Token headers. It stores the token on the same asset that onSuccess later hands
     * back.
     */
    private static class ResetPasswordTask extends AsyncTask<Void, Void, ApiMessage> {

        private Context context;
        private UserAsset userAsset;
        private UsersCallback callback;

        public ResetPasswordTask(@NonNull Context context, @NonNull UserAsset userAsset, UsersCallback callback) {
            this.userAsset = userAsset;
            this.callback = callback;
            // Keeps the application Context rather than the one passed in, so the running task
            // holds no reference to the caller's component.
            this.context = context.getApplicationContext();
        }

        /**
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected ApiMessage doInBackground(Void... params) {
            ApiMessage apiMessage = new ApiMessage();
            HttpURLConnection connection = null;
            try {
                connection =
                        NetworkClient.Utils.createUrlConnection(context,
                        "https://hlt-web-service.herokuapp.com/api/v3/passwords?" +
                        Utils.createUserParams(userAsset.getEmail()));
                connection.setRequestMethod("POST");

                connection.setRequestProperty("X-User-Email", userAsset.getEmail());
                connection.setRequestProperty("X-User-Token", userAsset.getAuthenticationToken());
                connection.connect();

                apiMessage.code = connection.getResponseCode();

                String response = NetworkClient.Utils.readInputStream(connection);
                connection.disconnect();
                // Statuses above 300 count as errors. The first "errors" entry becomes the
                // message, which stays null when there is none. A body that is not JSON throws,
                // and the catch turns it into a 400 with the generic reset text.
                if (apiMessage.code > HttpURLConnection.HTTP_MULT_CHOICE) {
                    Debug.v("Could not reset data");
                    JSONObject responseJson = new JSONObject(response);
                    JSONArray errors = responseJson.optJSONArray("errors");
                    if (errors != null && errors.length() > 0) {
                        apiMessage.message = errors.optString(0);
                    }
                } else {
                    JSONObject responseJson = new JSONObject(response);
                    // A success body without reset_password_token throws from getString and also
                    // ends in the 400 path, so nothing is saved.
                    String token = responseJson.getString("reset_password_token");
                    userAsset.setResetPasswordToken(token);
                    AssetHelper.saveUser(context, userAsset);
                }
            } catch (UnknownHostException e) {
                Debug.v(e);
                apiMessage.code = HttpURLConnection.HTTP_BAD_REQUEST;
                apiMessage.message = context.getString(R.string.check_your_internet_connection);
            } catch (Exception e) {
                e.printStackTrace();
                apiMessage.code = HttpURLConnection.HTTP_BAD_REQUEST;
                apiMessage.message = context.getString(R.string.ua_message_user_unable_to_reset_password);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return apiMessage;
        }

        @Override
        protected void onPostExecute(ApiMessage apiMessage) {
            if (callback != null) {
                // Uses the same above-300 rule as doInBackground. Caught exceptions were set to
                // 400, so they always end in onError.
                if (apiMessage.code > HttpURLConnection.HTTP_MULT_CHOICE) {
                    callback.onError(apiMessage.code, apiMessage.message);
                } else {
                    callback.onSuccess(userAsset);
                }
            }
        }
    }
}
