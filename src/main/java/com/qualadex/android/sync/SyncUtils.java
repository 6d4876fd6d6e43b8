/*
 * Syncs a user's study state with a web API in both directions and schedules platform sync runs
 * for two fixed accounts. An upload run sends purchase receipts, flashcard states, category states
 * and user states in that order, stops at the first failure, and marks each sent row as synced. A
 * download run fetches only changes since a per-asset timestamp kept in a sync history table, then
 * saves them locally. A 401 on an upload clears the active user's stored token and broadcasts a
 * sign-in request. A per-account last-run time in shared preferences limits periodic runs to one a
 * day, and a newer server reset time deletes local states created before it.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.BuildConfig;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only static helpers and constants live here. All shared state sits in shared preferences, the
 * content provider and the server.
 */
public class SyncUtils {

    /**
     * Name of the preferences file that holds one long per account under the key "sync_" + account
     * name. getLastSyncUpdatedAt reads it and updateLastSyncRun writes it.
     */
    public static final String SHRED_PREFS_SYNC = "shared_prefs_sync";

    /**
     * Given to addPeriodicSync for both accounts. The one-day gate in shouldContinueSync uses the
     * millisecond constant below instead.
     */
    public static final long SYNC_FREQUENCY = 60 * 60 * 24;  // 1 day (in seconds)

    // 1 Day in milliseconds
    private static final long SYNC_DAY_TIME_DIFF_MILLISECONDS = 1000 * 60 * 60 * 24;

    /* Broadcast Actions */
    public final static String SYNC_USER_COMPLETED = "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED";
    public final static String SYNC_CONTENT_COMPLETED = "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED";

    /**
     * Broadcast by authenticate when an upload gets a 401 for the active user.
     */
    public final static String SYNC_AUTHENTICATE = "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_AUTHENTICATE";
    public final static String SYNC_UPDATE = "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_UPDATE";


    /**
     * Decides whether a sync run should go ahead. Manual or expedited runs always go ahead. A
     * plain periodic run goes ahead only when more than a day of milliseconds has passed since the
     * account's stored last run. Without those extras, a null account name or a null context gives
     * false.
     */
    public static boolean shouldContinueSync(Context context, String accountName, Bundle extras) {
        Debug.v("accountName: %s, extras: %s", accountName, extras);

        boolean result = false;
        boolean force = false;
        boolean expedited = false;

        if (extras != null) {
            force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }

        Debug.v("force: %b, expedited: %b", force, expedited);

        if (force || expedited) {
            result = true;
        } else if (accountName != null && context != null) {
            Debug.v("Regular sync, checking time period settings.");

            long lastUpdatedTime = getLastSyncUpdatedAt(context, accountName);

            Debug.v("last updated time: %d", lastUpdatedTime);

            // Example: a stored time of 0 (never run) gives a sum of 86,400,000, which is below
            // any current epoch time, so the run goes ahead. A run stored an hour ago gives a sum
            // still in the future, so it is skipped. The comparison is strict, so a time exactly
            // one day old is still skipped.
            if (lastUpdatedTime + SYNC_DAY_TIME_DIFF_MILLISECONDS < System.currentTimeMillis()) {
                result = true;
            }
        }

        Debug.v(result);

        return result;
    }

    /**
     * True only when the reset time is later than both the install time and the last update.
     * Example: install 100, last update 200 and reset 250 gives true; reset 150 gives false
     * because it is not after 200. Equal times also give false, and all three values must use the
     * same unit.
     */
    public static boolean shouldForceResetContent(long appInstallTimeMs, long lastUpdatedMs, long orderLastResetAtMs) {
        return orderLastResetAtMs > appInstallTimeMs && orderLastResetAtMs > lastUpdatedMs;
    }

    /**
     * Returns 0 when the account has no stored run yet, which shouldContinueSync treats as
     * overdue. The context must be non-null here, unlike in updateLastSyncRun.
     */
    public static long getLastSyncUpdatedAt(Context context, String userEmail) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHRED_PREFS_SYNC, 0);

        return sharedPrefs.getLong("sync_" + userEmail, 0);
    }

    /**
     * Writes the same "sync_" key that getLastSyncUpdatedAt reads. A null context or account name
     * makes this call do nothing, without an error.
     */
    public static void updateLastSyncRun(Context context, String accountName, long timestamp) {

        Debug.v(timestamp);

        if (context != null && accountName != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(SHRED_PREFS_SYNC, 0);

            // Synchronous commit to make sure the value is stored right away
            sharedPrefs.edit().putLong("sync_" + accountName, timestamp).commit();
        }
    }

    /**
     * Any pending or active run for the content account is cancelled first. A manual, expedited
     * run is then requested, so shouldContinueSync lets it through without the one-day check.
     */
    public static void syncContent() {
        Debug.v();

        cancelSync(getContentAccount());

        Debug.v("Requesting new sync.");
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getContentAccount(), "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", settingsBundle);
    }

    /**
     * Works like syncContent but for the user account. The "sync_show_dialog" flag passes the
     * caller's choice on in the run's extras.
     */
    public static void syncUser(boolean showDialog) {
        Debug.v("showDialog: %b", showDialog);

        cancelSync(getUserAccount());

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean("sync_show_dialog", showDialog);
        ContentResolver.requestSync(getUserAccount(), "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", settingsBundle);
    }

    /**
     * Fire-and-forget form with no callback.
     */
    public static void uploadStates(@NonNull final Context context, @Nullable final String userEmailOrActiveUser) {
        Debug.v(userEmailOrActiveUser);

        uploadStates(context, userEmailOrActiveUser, null);
    }

    /**
     * Runs uploadStatesNetworkRequest in an AsyncTask, so no network work happens on the calling
     * thread. A null or empty email falls back to the active user. When loadUser returns null the
     * callback is never called. Otherwise it receives the overall result on the background thread,
     * not the main thread.
     */
    public static void uploadStates(@NonNull final Context context, @Nullable final String userEmailOrActiveUser, @Nullable final Callback<Boolean> callback) {
        Debug.v(userEmailOrActiveUser);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String userEmail = userEmailOrActiveUser;

                if (TextUtils.isEmpty(userEmail)) {
                    userEmail = UserHelper.getActiveUser(context);
                }

                UserAsset user = AssetHelper.loadUser(context, userEmail);

                if (user != null) {
                    final boolean successful = uploadStatesNetworkRequest(context, user);

                    Debug.v("Uploading user states was %s", successful ? "successful" : "not successful");

                    if (callback != null) {
                        callback.handleResult(successful);
                    }
                }

                return null;
            }
        };

        task.execute();
    }

    /**
     * Uploads all unsynced purchase receipts, flashcard states, category states and user states
     * of the user in sequence. Each upload only runs if the previous one succeeded.
     *
     * @param context The application context this was called from.
     * @param user    The user whose states are uploaded.
     * @return True if all uploads succeeded.
     */
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull final Context context, @NonNull final UserAsset user) {
        // Each continueWithSync call both gates the next step and handles a 401, so a token expiry
        // on any step triggers re-authentication and stops the chain. Inside each passing branch
        // response.successful is true, so finalSuccess ends true only when all four steps pass.
        Debug.v("Uploading states for user: %s", user);

        boolean finalSuccess = false;

        Response response = uploadPurchaseReceipts(context, user);

        if (continueWithSync(context, response, user)) {
            finalSuccess = response.successful;

            response = uploadFlashcardStates(context, user);

            if (continueWithSync(context, response, user)) {
                finalSuccess = response.successful;

                response = uploadCategoryStates(context, user);

                if (continueWithSync(context, response, user)) {
                    finalSuccess = response.successful;

                    response = uploadUserStates(context, user);

                    if (continueWithSync(context, response, user)) {
                        finalSuccess = response.successful;
                    } else {
                        finalSuccess = false;
                    }
                } else {
                    finalSuccess = false;
                }
            } else {
                finalSuccess = false;
            }
        }


        return finalSuccess;
    }

    /**
     * Returns response.successful unchanged. On a failed 401 it also calls authenticate, but only
     * when this user is the active user; a 401 for any other user has no side effect. Other
     * failure codes just stop the chain.
     */
    public static boolean continueWithSync(@NonNull final Context context, @NonNull final Response response, @NonNull final UserAsset user) {
        Debug.v(response.successful);

        boolean result = response.successful;

        if (!response.successful) {
            if (response.status == 401) {
                String activeUser = UserHelper.getActiveUser(context);

                if (activeUser != null && activeUser.equals(user.getEmail())) {
                    authenticate(context, user);
                }

                result = false;
            }
        }

        return result;
    }

    /**
     * Clears the token and saves the user, so the next authenticated request needs a fresh
     * sign-in. Then it sends SYNC_AUTHENTICATE, which LocalBroadcastManager delivers only within
     * this app's process.
     */
    public static void authenticate(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v("User token expired. Re authenticate.");

        // Empty token, so next time re authentication is needed
        user.setAuthenticationToken(null);
        AssetHelper.saveUser(context, user);

        Intent success = new Intent(SYNC_AUTHENTICATE);
        success.putExtra("user_action", 100);
        LocalBroadcastManager.getInstance(context).sendBroadcast(success);
    }

    /**
     * Deletes flashcard states whose category_id has no matching categories row. The raw NOT
     * EXISTS subquery is passed as the provider's selection, so it relies on that delete running
     * against a table named flashcard_states.
     */
    public static void validateFlashcardStatesAssociations(ContentResolver resolver) {
        Debug.v("Removing orphaned flashcard states");

        String where = "NOT EXISTS (SELECT NULL FROM categories WHERE categories.id=flashcard_states.category_id)";
        resolver.delete(DatabaseContract.FlashcardStates.CONTENT_URI, where, null);
    }

    /**
     * Same orphan cleanup for answer states, matched through answer_id against the answers table.
     */
    public static void validateAnswerStatesAssociations(ContentResolver resolver) {
        Debug.v("Removing orphaned answer states");

        String where = "NOT EXISTS (SELECT NULL FROM answers WHERE answers.id=answer_states.answer_id)";
        resolver.delete(DatabaseContract.AnswerStates.CONTENT_URI, where, null);
    }

    /**
     * Same orphan cleanup for category states, matched through category_id against the categories
     * table.
     */
    public static void validateCategoryStatesAssociations(@NonNull final ContentResolver resolver) {
        Debug.v("Removing orphaned category states");

        String where = "NOT EXISTS (SELECT NULL FROM categories WHERE categories.id=category_states.category_id)";
        resolver.delete(DatabaseContract.CategoryStates.CONTENT_URI, where, null);
    }

    /**
     * For each state flagged as having an image to upload, reads the local bitmap and stores it as
     * a PNG data URI in the scratch pad field, so the image travels inside the JSON body. Nothing
     * happens when external storage can't be read. A read error is only printed, and that state
     * keeps whatever scratch pad value it had.
     */
    public static void convertFlashcardStateImagesBase64(@NonNull final Context context, @NonNull final ArrayList<FlashcardState> flashcardStates) {
        Debug.v();

        if (!Utils.canReadFromExternalStorage()) {
            return;
        }

        for (FlashcardState flashcardState : flashcardStates) {
            if (!flashcardState.hasImageToUpload()) {
                continue;
            }

            // A null path skips the state, which is then sent without a new image.
            String bitmapFilePath = Utils.getBitmapPathIfExists(context, flashcardState.getLocalImageUrl());

            if (bitmapFilePath != null) {
                Debug.v("Uploading flashcard drawing");

                FileInputStream is = null;

                try {
                    is = new FileInputStream(new File(bitmapFilePath));

                    // Data URI prefix for png base64 string
                    String base64Image = "data:image/png;base64,";
                    // Base64.DEFAULT wraps its output with line breaks every 76 characters, so the
                    // string contains newlines after the prefix.
                    base64Image += Base64.encodeToString(ByteStreams.toByteArray(is), Base64.DEFAULT);

                    flashcardState.setScratchPadImage(base64Image);

                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends all loaded receipts in one POST and, on success, sets synced to 1 on each sent row. An
     * empty list counts as success without any request, so the chain in uploadStatesNetworkRequest
     * can go on. The path comes from the Api annotation on the asset class; without it
     * getAnnotation returns null and path() throws.
     */
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();
        Response response = new Response();

        // Prepare content values
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        // Upload purchase receipts
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), user, true);

        Debug.v("Purchase receipts to sync: %s", purchaseReceipts);

        final int purchaseReceiptsSize = purchaseReceipts.size();

        if (purchaseReceiptsSize > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.purchase_receipts = purchaseReceipts;

            String path = PurchaseReceiptAsset.class.getAnnotation(Api.class).path();
            response = pushStatesToApi(context, user, statesHolder, path);

            if (response.successful) {
                for (PurchaseReceiptAsset purchaseReceipt : purchaseReceipts) {
                    // Matching on both _id and mobile_created_at means a row whose creation time
                    // changed after loading is not marked synced, so it is sent again next time.
                    // Update counts are only logged; a count of 0 does not change the result.
                    int updateCnt = context.getContentResolver().update(
                            DatabaseContract.PurchaseReceipts.CONTENT_URI,
                            cv,
                            "_id=" + purchaseReceipt.getId()
                                    + " AND mobile_created_at"
                                    + "=" + purchaseReceipt.getMobileCreatedAt(), null
                    );

                    Debug.v("Purchase receipt sync column rows updated: %d", updateCnt);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Same flow as uploadPurchaseReceipts, with two additions. Drawings are embedded as base64
     * before sending, and marking a row synced also clears image_to_upload, so the same drawing is
     * not sent again.
     */
    @NonNull
    @WorkerThread
    static Response uploadFlashcardStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        // Prepare content values
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        cv.put("image_to_upload", 0);

        // Upload changes in flashcard states
        ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), user, true, false);

        final int flashcardStatesSize = flashcardStates.size();

        Debug.v("Flashcard states to sync: %d", flashcardStatesSize);

        // Must run before the holder is built, since it writes the image into the same state
        // objects that get serialized.
        if (flashcardStatesSize > 0) {
            // If existing, change annotation image path into base64
            convertFlashcardStateImagesBase64(context, flashcardStates);

            StatesHolder statesHolder = new StatesHolder();
            statesHolder.flashcard_states = flashcardStates;

            // When requests to api server have finished as desired, set rows synced column to 1
            // and return to caller that upload has finished TRUE so we can continue with next upload

            String path = FlashcardState.class.getAnnotation(Api.class).path();
            response = pushStatesToApi(context, user, statesHolder, path);

            if (response.successful) {
                for (FlashcardState flashcardState : flashcardStates) {
                    int updateCnt = context.getContentResolver().update(
                            DatabaseContract.FlashcardStates.CONTENT_URI,
                            cv,
                            "_id=" + flashcardState.getId()
                                    + " AND mobile_created_at"
                                    + "=" + flashcardState.getMobileCreatedAt(), null
                    );

                    Debug.v("Flashcard States sync column rows updated: %d", updateCnt);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Same flow as uploadPurchaseReceipts for category states, with no extra columns set on
     * success.
     */
    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        // Prepare content values
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        // Upload changes in category states
        ArrayList<CategoryState> categoryStates = AssetHelper.loadCategoryStates(context.getContentResolver(), user, true);

        final int categoryStatesSize = categoryStates.size();

        Debug.v("Category states to sync: %d", categoryStatesSize);

        if (categoryStatesSize > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.category_states = categoryStates;

            // When requests to api server have finished as desired, set rows synced column to 1
            // and return to caller that upload has finished TRUE so we can continue with next upload

            String path = CategoryState.class.getAnnotation(Api.class).path();
            response = pushStatesToApi(context, user, statesHolder, path);

            if (response.successful) {
                for (CategoryState categoryState : categoryStates) {
                    int updateCnt = context.getContentResolver().update(
                            DatabaseContract.CategoryStates.CONTENT_URI,
                            cv,
                            "_id=" + categoryState.getId()
                                    + " AND mobile_created_at"
                                    + "=" + categoryState.getMobileCreatedAt(), null
                    );

                    Debug.v("Category States sync column rows updated: %d", updateCnt);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Same flow for user states. The API path here is read from the Api annotation on StatesHolder
     * rather than on UserState.
     */
    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull final Context context, @NonNull final UserAsset user) {
        Debug.v();

        Response response = new Response();

        // Prepare content values
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);

        // Upload changes in user states
        ArrayList<UserState> userStates = AssetHelper.loadUserStates(context.getContentResolver(), user, true);

        final int userStatesSize = userStates.size();

        Debug.v("User states to sync: %d", userStatesSize);

        if (userStatesSize > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_states = userStates;

            // When requests to api server have finished as desired, set rows synced column to 1
            // and return to caller that upload has finished TRUE so we can continue with next upload
            String path = StatesHolder.class.getAnnotation(Api.class).path();
            response = pushStatesToApi(context, user, statesHolder, path);

            if (response.successful) {
                for (UserState userState : userStates) {
                    int updateCnt = context.getContentResolver().update(
                            DatabaseContract.UserStates.CONTENT_URI,
                            cv,
                            "_id=" + userState.getId()
                                    + " AND mobile_created_at"
                                    + "=" + userState.getMobileCreatedAt(), null
                    );

                    Debug.v("User States sync column rows updated: %d", updateCnt);
                }
            }
        } else {
            response.successful = true;
        }

        return response;
    }

    /**
     * Helper method to post the given states as JSON to the api.
     *
     * @param context The application context
     * @param user    The user with authentication token
     * @param states  The states to upload
     * @param type    The api path of the states
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull final Context context, @NonNull final UserAsset user, @NonNull final StatesHolder states, @NonNull final String type) {
        Debug.v(user);

        Response response = new Response();

        HttpURLConnection connection = null;

        try {
            // Only fields marked with Gson's Expose annotation are written, and Gson leaves out
            // null fields by default. Each body therefore holds just the exposed fields that are
            // set on the holder.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            String jsonData = gson.toJson(states);

            Debug.v(jsonData);

            // The connection is built with the user, whose token authenticate clears after a 401.
            connection = NetworkClient.Utils.createUrlConnection(context, "https://web-service.example/api/v3/" + type, user);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            NetworkClient.Utils.writeOutputStream(jsonData, connection);

            connection.connect();

            int statusCode = connection.getResponseCode();

            response.status = statusCode;

            Debug.v(statusCode);

            // Any status of 300 or more counts as a failure, redirects included. The body is still
            // read into content, and status keeps the code so continueWithSync can spot a 401.
            if (statusCode >= 300) {
                response.content = NetworkClient.Utils.readInputStream(connection);
                connection.disconnect();
            } else {
                response.content = NetworkClient.Utils.readInputStream(connection);
                response.successful = true;
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, including a failed connect, is only logged. The caller gets a
            // response whose successful flag was never set to true here.
            Debug.e(e);
        } finally {
            // disconnect may already have run in the branches above. Calling it here also releases
            // the connection on the exception path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        Debug.v(response);

        return response;
    }

    /**
     * Helper method to get value for last downloaded date time for particular asset URI.
     *
     * @param context  The application context
     * @param userUuid The user account name as identifier
     * @param assetUri The asset URI related to the user
     * @return Timestamp of last updated/downloaded.
     */
    public static long getLastUpdateAtForUserStates(@NonNull final Context context, @NonNull final String userUuid, @NonNull final String assetUri) {
        // Reads the stored last-download time for one asset path of one account. The account goes
        // into the URI through addOverrideAccountName, not through a selection. Returns 0 when
        // there is no cursor or no row, and the server then receives "0" in the header.
        Debug.v("account: %s, path: %s", userUuid, assetUri);

        long lastUpdatedAt = 0;

        Uri contentUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetUri);
        contentUri = DatabaseContractHelper.addOverrideAccountName(contentUri, userUuid);

        /// Get last update timestamp from content provider
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is used.
                lastUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
            }

            cursor.close();
        }

        Debug.v("lastUpdateAt: %s", lastUpdatedAt);

        return lastUpdatedAt;
    }

    /**
     * Helper method to store value for last downloaded date time for particular asset URI.
     *
     * @param context       The application context
     * @param userUuid      The user email as identifier
     * @param assetUri      The asset URI related to the user
     * @param lastUpdatedAt Last updated at time as parameter from api response
     */
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull final Context context, @NonNull final String userUuid, @NonNull final String assetUri, final long lastUpdatedAt) {
        // Inserts the account, path and time, with the time stored as a string. The value is the
        // seconds figure that downloadFromApi takes from the server's Date header.
        Debug.v("account: %s, path: %s, lastUpdatedAt: %s", userUuid, assetUri, lastUpdatedAt);

        Uri contentUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetUri);
        contentUri = DatabaseContractHelper.addOverrideAccountName(contentUri, userUuid);
        // Unlike the read in getLastUpdateAtForUserStates, this write URI is also flagged through
        // setUriAsCalledFromSyncAdapter.
        contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(contentUri);

        ContentValues cv = new ContentValues();
        cv.put("account_name", userUuid);
        cv.put("asset_uri", assetUri);
        cv.put("updated_at", String.valueOf(lastUpdatedAt));

        context.getContentResolver().insert(contentUri, cv);
    }

    /**
     * Downloads the user info to know what is last reset time and all related defaults.
     *
     * @param context The application context
     * @param user    The user with authentication token
     */
    @NonNull
    @WorkerThread
    public static Response downloadUserStates(@NonNull final Context context, @NonNull final UserAsset user) {
        // Fetches the user record changed since the stored time. A larger server longest streak is
        // inserted as a synced user state row. A later server reset time deletes local states
        // created up to that reset. The downloaded user then replaces the stored one, and the
        // response time becomes the new download mark.
        Debug.v("Downloading user info");

        String path = UserState.class.getAnnotation(Api.class).path();

        long lastUpdatedAt = getLastUpdateAtForUserStates(context, user.getEmail(), path);
        String url = "https://web-service.example/api/v3/" + path;

        Response response = downloadFromApi(context, user, url, lastUpdatedAt);

        if (response.successful) {
            long currentLastResetAt = user.getLastResetAt();
            long updatedLastResetAt;

            // A null parse result skips everything below, including the download mark, so the same
            // window is requested again.
            UserAsset responseUserState = UserAsset.fromJson(response.content);

            Debug.v("Downloaded user state: %s", responseUserState);

            if (responseUserState != null) {
                int storedLongestStreak = AssetHelper.getLongestStreak(context);

                // Only a strictly larger server streak is written; an equal or higher local value
                // is kept.
                if (responseUserState.getLongestStreak() > storedLongestStreak) {
                    // Prepare content values
                    ContentValues cv = new ContentValues();
                    cv.put("synced", 1);
                    cv.put("longest_streak", responseUserState.getLongestStreak());

                    // Store the longer streak from the server
                    context.getContentResolver().insert(DatabaseContract.UserStates.CONTENT_URI, cv);
                }

                updatedLastResetAt = responseUserState.getLastResetAt();

                Debug.v("currentLastResetAt: %d", currentLastResetAt);
                Debug.v("updatedLastResetAt: %d", updatedLastResetAt);

                // Example: a local last reset of 1,000 and a server value of 2,000 (seconds) call
                // deleteStates with 2,000,000 ms, which removes rows with mobile_created_at up to
                // that time. Equal values skip the reset.
                if (updatedLastResetAt > currentLastResetAt) {
                    Debug.v("Resetting user data.");

                    // Reset states. Convert from seconds to milliseconds.
                    deleteStates(context, responseUserState.getEmail(), updatedLastResetAt * 1000);
                }

                // Saved after the reset, so the next comparison of getLastResetAt starts from the
                // server's value.
                AssetHelper.saveUser(context, responseUserState);

                // Keyed by the email of the user passed in, not by the email in the response.
                setLastUpdatedAtForUserStates(context, user.getEmail(), path, response.time);
            }
        }

        return response;
    }

    /**
     * Downloads the flashcard states changed since the last download and saves them.
     *
     * @param context The application context
     * @param user    The user with authentication token
     */
    @NonNull
    @WorkerThread
    public static Response downloadFlashcardStates(@NonNull final Context context, @NonNull final UserAsset user) {
        // Each downloaded state goes through SyncUserAdapter.setupFlashcardState with the context
        // before AssetHelper.saveState stores it.
        Debug.v("Downloading flashcard states");

        String path = FlashcardState.class.getAnnotation(Api.class).path();
        long lastUpdatedAt = getLastUpdateAtForUserStates(context, user.getEmail(), path);
        String url = "https://web-service.example/api/v3/" + path;

        Response response = downloadFromApi(context, user, url, lastUpdatedAt);

        if (response.successful) {
            List<FlashcardState> flashcardStates;

            flashcardStates = AssetFactory.createAssetsFromResponse(FlashcardState.class, response.content);

            Debug.v("Downloaded flashcard states: %d", flashcardStates == null ? 0 : flashcardStates.size());

            if (flashcardStates != null && flashcardStates.size() > 0) {
                for (FlashcardState flashcardState : flashcardStates) {
                    SyncUserAdapter.setupFlashcardState(context, flashcardState);
                    AssetHelper.saveState(context, flashcardState);
                }
            }

            // Update last sync times even if nothing was modified. An answer that could not be
            // read keeps the old time, so its window is asked for again.
            if (flashcardStates != null) {
                setLastUpdatedAtForUserStates(context, user.getEmail(), path, response.time);
            }
        }

        return response;
    }

    /**
     * Downloads the category states changed since the last download and saves them.
     *
     * @param context The application context
     * @param user    The user with authentication token
     */
    @NonNull
    @WorkerThread
    public static Response downloadCategoryStates(@NonNull final Context context, @NonNull final UserAsset user) {
        // Same flow as downloadFlashcardStates for category states. setupCategoryState takes no
        // context.
        Debug.v("Downloading category states");

        String path = CategoryState.class.getAnnotation(Api.class).path();
        long lastUpdatedAt = getLastUpdateAtForUserStates(context, user.getEmail(), path);
        String url = "https://web-service.example/api/v3/" + path;

        Response response = downloadFromApi(context, user, url, lastUpdatedAt);

        if (response.successful) {
            List<CategoryState> categoryStates = AssetFactory.createAssetsFromResponse(CategoryState.class, response.content);

            Debug.v("Downloaded category states: %d", categoryStates == null ? 0 : categoryStates.size());

            if (categoryStates != null && categoryStates.size() > 0) {
                for (CategoryState categoryState : categoryStates) {
                    SyncUserAdapter.setupCategoryState(categoryState);
                    AssetHelper.saveState(context, categoryState);
                }
            }

            // Update last sync times even if nothing was modified. An answer that could not be
            // read keeps the old time, so its window is asked for again.
            if (categoryStates != null) {
                setLastUpdatedAtForUserStates(context, user.getEmail(), path, response.time);
            }
        }

        return response;
    }

    @NonNull
    @WorkerThread
    public static Response downloadPurchaseReceipts(@NonNull final Context context, @NonNull final UserAsset user) {
        // Same flow for purchase receipts, except that receipts flagged as deleted on the server
        // are removed locally instead of saved.
        Debug.v("Downloading purchase receipts");

        String path = PurchaseReceiptAsset.class.getAnnotation(Api.class).path();
        long lastUpdatedAt = getLastUpdateAtForUserStates(context, user.getEmail(), path);
        String url = "https://web-service.example/api/v3/" + path;

        Response response = downloadFromApi(context, user, url, lastUpdatedAt);

        Debug.v("Response: %s", response);

        if (response.successful) {
            List<PurchaseReceiptAsset> purchaseReceipts = AssetFactory.createAssetsFromResponse(PurchaseReceiptAsset.class, response.content);

            Debug.v("Downloaded purchase receipts: %d", purchaseReceipts == null ? 0 : purchaseReceipts.size());

            if (purchaseReceipts != null && purchaseReceipts.size() > 0) {
                for (PurchaseReceiptAsset purchaseReceipt : purchaseReceipts) {
                    Debug.v("Purchase receipt: %s", purchaseReceipt);

                    if (purchaseReceipt.isDeleted()) {
                        // Matches on platform_receipt rather than _id, so every local row holding
                        // that receipt string is removed. The value is bound as an argument, not
                        // concatenated.
                        int cnt = context.getContentResolver().delete(DatabaseContract.PurchaseReceipts.CONTENT_URI, "platform_receipt=?", new String[]{purchaseReceipt.getPlatformReceipt()});

                        Debug.v("Rows deleted: %d", cnt);
                    } else {
                        SyncUserAdapter.setupPurchaseReceiptState(purchaseReceipt);
                        AssetHelper.saveState(context, purchaseReceipt);
                    }
                }
            }

            // Update last sync times even if nothing was modified. An answer that could not be
            // read keeps the old time, so its window is asked for again.
            if (purchaseReceipts != null) {
                setLastUpdatedAtForUserStates(context, user.getEmail(), path, response.time);
            }
        }

        return response;
    }

    /**
     * Helper method to get data from the api that changed since the given time.
     *
     * @param context The application context
     * @param user    The user with authentication token
     * @param url     The full URL of api page
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull final Context context, @Nullable final UserAsset user, @NonNull final String url, final long lastUpdateAt) {
        // Sends a GET with the last-update time in a header whose name comes from a string
        // resource. On a status below 300 it reads the body and records the server's Date header
        // in seconds; if that header is missing, time becomes 0. On 300 or more, only the status
        // is kept and content is not read.
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", url, lastUpdateAt, user);

        Response response = new Response();

        HttpURLConnection connection = null;

        try {
            // Build the url to send GET request to
            connection = NetworkClient.Utils.createUrlConnection(context, url, user);
            connection.setRequestMethod(NetworkClient.Method.GET.toString());
            connection.setRequestProperty(context.getString(R.string.api_header_hlt_last_updated_at), String.valueOf(lastUpdateAt));

            int statusCode = connection.getResponseCode();

            Debug.v("Response code: %d", statusCode);

            response.status = statusCode;

            if (statusCode >= 300) {
                String responseMessage = connection.getResponseMessage();

                // This message is logged for any status of 300 or more, not only for
                // authentication errors.
                Debug.w(String.format(Locale.getDefault(), "Could not authenticate user: %s (%d).", responseMessage, statusCode));

                connection.disconnect();
            } else {
                response.content = NetworkClient.Utils.readInputStream(connection);
                // Example: a Date header worth 1,700,000,000,123 ms becomes 1,700,000,000; integer
                // division drops the milliseconds. That seconds value is what gets stored and sent
                // back in the header next time.
                response.time = connection.getHeaderFieldDate("Date", 0) / 1000;
                response.successful = true;

                connection.disconnect();
            }
        } catch (Exception e) {
            Debug.e(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Debug.v(response);

        return response;
    }

    /**
     * Deletes the account's flashcard, answer, category and user states, along with their local
     * drawing files. A mobileCreatedAtMs of 0 or less deletes all of them; a positive value
     * deletes only rows with mobile_created_at at or before it. That same time is then written as
     * the account's last sync run.
     */
    public static void deleteStates(@NonNull final Context context, @NonNull final String accountName, final long mobileCreatedAtMs) {
        Debug.v(accountName);

        final ContentResolver resolver = context.getContentResolver();

        // Prepare single list with all uris to reset
        final ArrayList<Uri> uris = new ArrayList<>();

        uris.add(DatabaseContractHelper.addOverrideAccountName(DatabaseContract.FlashcardStates.CONTENT_URI, accountName));
        uris.add(DatabaseContractHelper.addOverrideAccountName(DatabaseContract.AnswerStates.CONTENT_URI, accountName));
        uris.add(DatabaseContractHelper.addOverrideAccountName(DatabaseContract.CategoryStates.CONTENT_URI, accountName));
        uris.add(DatabaseContractHelper.addOverrideAccountName(DatabaseContract.UserStates.CONTENT_URI, accountName));

        String selection = null;
        String[] selectionArgs = null;

        // Example: 2,000,000 gives the selection mobile_created_at<=? with the argument "2000000".
        // A value of 0 leaves the selection and arguments null, so no row filter is applied.
        if (mobileCreatedAtMs > 0) {
            // Delete states that were created only on or before that reset time, not for future
            selection = "mobile_created_at<=?";
            selectionArgs = new String[]{String.valueOf(mobileCreatedAtMs)};
        }

        final String finalSelection = selection;
        final String[] finalSelectionArgs = selectionArgs;

        // On the main thread the work moves to an AsyncTask, so database and file I/O do not block
        // the UI. On any other thread it runs inline in the same order.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();

        if (isMainThread) {
            Debug.v("Running on main thread, will create async handler.");

            // Handle delete on non ui thread!
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Images are removed first because their lookup reads the very flashcard
                    // states that the deletes below remove.
                    removeLocalFlashcardStateImages(context, accountName, mobileCreatedAtMs);

                    for (Uri uri : uris) {
                        resolver.delete(uri, finalSelection, finalSelectionArgs);
                    }

                    return null;
                }
            };

            task.execute();
        } else {
            Debug.v("Non ui thread.");

            removeLocalFlashcardStateImages(context, accountName, mobileCreatedAtMs);

            // Since we are on non ui thread, simple operate sequential through all uris
            for (Uri uri : uris) {
                resolver.delete(uri, finalSelection, finalSelectionArgs);
            }
        }

        // Runs on the calling thread in both cases and does not wait for the AsyncTask. When
        // mobileCreatedAtMs is 0 it stores 0, which makes the next periodic check in
        // shouldContinueSync pass.
        updateLastSyncRun(context, accountName, mobileCreatedAtMs);
    }

    /**
     * Deletes the local bitmap files of the account's flashcard states chosen for reset, using the
     * same time bound as the row deletes. Files are skipped when external storage is not writable,
     * and the result of File.delete is ignored.
     */
    private static void removeLocalFlashcardStateImages(@NonNull final Context context, @NonNull final String accountName, long mobileCreatedAtMs) {
        Debug.v();

        // Load flashcard states of the account that have local images and are to be reset,
        // so the related local bitmaps can be deleted.
        ArrayList<FlashcardState> flashcardStatesWithLocalImages = AssetHelper.loadFlashcardStatesWithLocalImagesToReset(context.getContentResolver(), accountName, mobileCreatedAtMs);

        for (FlashcardState flashcardState : flashcardStatesWithLocalImages) {
            String bitmapFilePath = Utils.getBitmapPathIfExists(context, flashcardState.getLocalImageUrl());

            if (bitmapFilePath != null) {
                if (Utils.canWriteToExternalStorage()) {
                    Debug.v("Deleting local image: %s", bitmapFilePath);

                    File localFile = new File(bitmapFilePath);
                    localFile.delete();
                }
            }
        }
    }

    /**
     * Can be used at spot to verify if content sync needs to be initiated.
     *
     * @return True if there is no running/pending content sync request.
     */
    public static boolean isContentSyncAvailable() {
        // Checks the content account against the same authority that syncContent uses. False means
        // a run is queued or already running.
        Debug.v();

        Account account = getContentAccount();

        final boolean isPending = ContentResolver.isSyncPending(account, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");
        final boolean isActive = ContentResolver.isSyncActive(account, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");

        return !isPending && !isActive;
    }

    /**
     * Cancels only when a run for that account is pending or active. The two checks are logged
     * separately and then combined with |=.
     */
    public static void cancelSync(@NonNull Account account) {
        Debug.v();

        boolean shouldCancel = ContentResolver.isSyncPending(account, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");

        if (shouldCancel) {
            Debug.v("Previous sync is pending.");
        }

        boolean syncActive = ContentResolver.isSyncActive(account, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");
        if (syncActive) {
            Debug.v("Previous sync is active. ");
        }

        shouldCancel |= syncActive;

        if (shouldCancel) {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");
        }
    }

    /**
     * Registers the content and user sync accounts.
     */
    public static void setupSyncAccounts(@NonNull final Context context) {
        // addAccountExplicitly returns false when the account already exists, so the syncable flag
        // and periodic sync are set up only on the call that first adds each account. Seed builds
        // add the content account without periodic or automatic sync, and do not add the user
        // account at all.
        Debug.v();

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        Account contentSyncAccount = getContentAccount();

        if (accountManager.addAccountExplicitly(contentSyncAccount, null, null)) {
            ContentResolver.setIsSyncable(contentSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", 1);

            // Only setup automatic sync if not a seed build
            if (!BuildConfig.SEED) {
                // Periodic runs carry empty extras, so they are neither manual nor expedited and
                // must pass the one-day check in shouldContinueSync.
                ContentResolver.addPeriodicSync(contentSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", Bundle.EMPTY, SYNC_FREQUENCY);
                ContentResolver.setSyncAutomatically(contentSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", true);
            }
        }

        // User content download sync account
        if (!BuildConfig.SEED) {
            Account userDownloadSyncAccount = getUserAccount();

            if (accountManager.addAccountExplicitly(userDownloadSyncAccount, null, null)) {
                ContentResolver.setIsSyncable(userDownloadSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", 1);
                ContentResolver.addPeriodicSync(userDownloadSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", Bundle.EMPTY, SYNC_FREQUENCY);
                ContentResolver.setSyncAutomatically(userDownloadSyncAccount, "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", true);
            }
        }
    }

    // Create sync account for states download from backend
    public static Account getUserAccount() {
        // Returns a new Account on each call. Account equality compares name and type, so every
        // instance refers to the same registered account.
        return new Account("User", "com.gwhizmobile.langemedicalflashcards.pathology.sync.user");
    }

    // Create sync account for content download from backend
    public static Account getContentAccount() {
        // Same as getUserAccount, but for the content account.
        return new Account("Content Updater", "com.gwhizmobile.langemedicalflashcards.pathology.sync.content");
    }
}
