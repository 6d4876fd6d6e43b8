/*
 * Runs a background sync of the active user's study data and reports its progress. onPerformSync
 * loads the user and starts sign-in when no token is stored; otherwise, if SyncUtils allows a run
 * now, it records the run time, uploads four kinds of state and then downloads four. After that it
 * repairs state associations, deletes duplicate local images and broadcasts completion. The shared
 * progress field runs from 0 to 100 across these steps: uploads add 10 each and downloads add 15
 * each. updateProgress turns that value into notification 0 when the run's bundle asked for it.
 * The static setup helpers mark a received record as synced, and the flashcard one also recomputes
 * its answer status.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import java.io.File;
import java.util.ArrayList;

public class SyncUserAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Bundle key read in onPerformSync; when it is true, updateProgress posts a progress
     * notification.
     */
    public static final String SYNC_SHOW_DIALOG = "sync_show_dialog";

    private NotificationManager mNotificationManager;

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Set from the bundle at the start of each run; a null bundle leaves the value from the
     * previous run, because the adapter instance is reused.
     */
    private boolean showNotificationUpdate = false;

    /**
     * Percentage for the current run, clamped to 100; a full run reaches exactly 100, because 4 ×
     * 10 from uploads plus 4 × 15 from downloads is 100.
     */
    private int progress;

    /**
     * Set up the sync adapter
     */
    public SyncUserAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    /**
     * Set up the sync adapter
     */
    public SyncUserAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Shared by both constructors, so the context, resolver and notification manager are set
     * however the adapter is built.
     */
    private void initialize(Context context) {
        Debug.v();

        mContext = context;
        mContentResolver = context.getContentResolver();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void sendSyncStarted() {
        Debug.v();

        // Resetting to 0 and then calling updateProgress(0) hits its zero branch, which cancels
        // any notification left over from an earlier run.
        progress = 0;
        updateProgress(0);
    }

    private void sendSyncCompleted() {
        Debug.v();

        // Setting 100 and adding 0 makes updateProgress show the "completed" text (if
        // notifications are on) and then cancel the notification straight away.
        progress = 100;
        updateProgress(0);

        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        Intent completed = new Intent("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(completed);
    }

    /**
     * Adds the step, clamps to 100, then posts or cancels notification 0; for example, 95 plus 15
     * gives 110, which is clamped to 100 and so takes the completed path.
     */
    private void updateProgress(int update) {
        Debug.v(update);

        progress += update;
        if (progress > 100) {
            progress = 100;
        }

        if (progress == 0) {
            mNotificationManager.cancel(0);
        }

        Debug.v("show notification : " + showNotificationUpdate + ", progress: " + progress);
        if (showNotificationUpdate) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setContentTitle(App.getInstance(mContext).getProductName())
                    .setContentText(String.format(mContext.getString(R.string.sync_in_progress_X), progress))
                    .setSmallIcon(R.drawable.ic_notification);

            // With a max of 0 and indeterminate set to true, the bar spins rather than showing the
            // percentage, which appears only in the text.
            builder.setProgress(0, 0, true);
            // At 100 the text is replaced and the progress bar is removed.
            if (progress == 100) {
                builder.setContentText(mContext.getString(R.string.sync_completed))
                        .setProgress(0, 0, false);
            }

            mNotificationManager.notify(0, builder.build());
        }

        // Runs after notify, so the completed notice is posted and then removed at once.
        if (progress == 100) {
            mNotificationManager.cancel(0);
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, bundle, authority);

        // Used both as the recorded last-run time and as the start point for the elapsed-time log
        // at the end.
        long syncTime = System.currentTimeMillis();
        if (bundle != null) {
            showNotificationUpdate = bundle.getBoolean(SYNC_SHOW_DIALOG, false);
        }

        // Get the current active user.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Debug.v("user: %s", user);
        if (user != null) {
            // Get the user's oauth token.
            String oauthToken = user.getAuthenticationToken();
            // With no token the run only triggers authentication and returns; no progress,
            // validation or completion broadcast happens.
            if (oauthToken == null) {
                Debug.v("User oauth token is null.");
                SyncUtils.authenticate(mContext, user);
            } else {
                // Request sync of the states.
                Debug.v("Requested states sync.");
                // SyncUtils decides from the email and bundle whether a run is allowed now; a
                // skipped run sends neither a started nor a completed signal.
                boolean continueSync = SyncUtils.shouldContinueSync(mContext, user.getEmail(), bundle);
                Debug.v("Should continue with sync: %b", continueSync);
                if (!continueSync) {
                    Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
                } else {
                    sendSyncStarted();
                    // Recorded before any upload, so a run that fails still counts as the last run
                    // for the next throttle check.
                    SyncUtils.updateLastSyncRun(mContext, user.getEmail(), syncTime);
                    boolean uploadSuccessful = uploadStates(mContext, user);
                    Debug.v("Uploading states was %s", uploadSuccessful ? "successful" : "not successful");
                    // Downloads run only if all four uploads passed; a failed upload skips every
                    // download, but the validation and cleanup below still run.
                    if (uploadSuccessful) {
                        boolean downloadSuccessful = downloadStates(mContext, user);
                        Debug.v("Downloading states was %s", downloadSuccessful ? "successful" : "not successful");
                    }

                    // Fix invalid IDs and/or relations.
                    Debug.v("Validating states");
                    // Association checks run whatever the upload and download results were.
                    SyncUtils.validateCategoryStatesAssociations(mContentResolver);
                    SyncUtils.validateFlashcardStatesAssociations(mContentResolver);
                    SyncUtils.validateAnswerStatesAssociations(mContentResolver);

                    removeDuplicateFlashcardStateImages(user);
                    // Always reached once a run starts, so listeners get the completion broadcast
                    // even after a failed step, and progress jumps to 100.
                    sendSyncCompleted();
                }
            }
        }

        Debug.v("Sync time: %dms", System.currentTimeMillis() - syncTime);
    }

    /**
     * Deletes the local copy of a flashcard state image when the image url is already cached.
     */
    private void removeDuplicateFlashcardStateImages(@NonNull UserAsset user) {
        Debug.v();
        ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(mContentResolver, user, false, true);
        for (FlashcardState flashcardState : flashcardStates) {
            String clean = Utils.getBitmapPathIfExists(mContext, flashcardState.getImageUrl());
            if (clean != null) {
                String duplicate = Utils.getBitmapPathIfExists(mContext, flashcardState.getLocalImageUrl());
                if (duplicate != null && Utils.canWriteToExternalStorage()) {
                    // Remove the duplicate file.
                    Debug.v("Deleting local image: %s", duplicate);
                    File file = new File(duplicate);
                    file.delete();
                }
            }
        }
    }


    /**
     * Sends the completion broadcast and clears the notification when the framework cancels the
     * sync, even when no run had started.
     */
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Debug.v();
        sendSyncCompleted();
    }

    /**
     * Uploads purchase receipts, flashcard states, category states and then user states, adding 10
     * per step; it stops at the first step SyncUtils rejects, so a failure at the third step
     * leaves progress at 20.
     */
    private boolean uploadStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        int segment = 10;

        Response response = SyncUtils.uploadPurchaseReceipts(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.uploadFlashcardStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.uploadCategoryStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.uploadUserStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Downloads receipts, user states, flashcard states and then category states, adding 15 per
     * step, and returns false at the first rejected response, which leaves later steps undone.
     */
    private boolean downloadStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        int segment = 15;

        Response response = SyncUtils.downloadPurchaseReceipts(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.downloadUserStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.downloadFlashcardStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        response = SyncUtils.downloadCategoryStates(context, user);
        if (SyncUtils.continueWithSync(context, response, user)) {
            updateProgress(segment);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Only marks the receipt as synced.
     */
    public static void setupPurchaseReceiptState(@NonNull PurchaseReceiptAsset purchaseReceipt) {
        purchaseReceipt.setSynced(true);
    }

    public static void setupCategoryState(@NonNull CategoryState categoryState) {
        categoryState.setSynced(true);
    }

    /**
     * Marks the state synced and sets its answer status: unanswered by default, and correct or
     * incorrect when it has selected answers or raw answer data and its flashcard can be loaded.
     */
    public static void setupFlashcardState(@NonNull Context context, @NonNull FlashcardState flashcardState) {
        flashcardState.setSynced(true);

        // Must not return null, because its length is read on the next line.
        int[] selectedAnswerIds = flashcardState.getAnswerIds();
        int answerStatusId = AnswerStatus.getInstance(context).unanswered;
        if (selectedAnswerIds.length > 0 || flashcardState.getRawAnswerData() != null) {
            FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context.getContentResolver(), String.valueOf(flashcardState.getFlashcardId()), String.valueOf(flashcardState.getCategoryId()), false);
            // If the flashcard is not found, the status stays unanswered even though answers were
            // recorded.
            if (flashcardAsset != null) {
                boolean answeredCorrectly;

                Utils.updateAnswerSelectedStates(flashcardAsset.getAnswers(), selectedAnswerIds);
                // The state is attached before the correctness check, so the check sees the raw
                // answer data together with the selected answers marked on the line above.
                flashcardAsset.setFlashcardState(flashcardState);

                // Compute the answer status from the flashcardState raw data.
                answeredCorrectly = Utils.isAnsweredCorrectly(flashcardAsset);
                answerStatusId = answeredCorrectly ? AnswerStatus.getInstance(context).correct : AnswerStatus.getInstance(context).incorrect;
            }
        }

        flashcardState.setAnswerStatusId(answerStatusId);
    }
}
