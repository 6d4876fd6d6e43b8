/*
 * Runs the app's content sync inside the Android sync adapter framework. Each run first decides
 * whether a sync may go ahead, then downloads the app record. If the server's reset time calls for
 * it, the run backs up and uploads the active user's data, deletes all local content and carries
 * on. It then downloads each asset type since its stored sync-history timestamp, turns the JSON
 * into provider batch operations and records the new timestamp. A shared-preference flag carries
 * an in-progress forced reset across runs. The run ends by filling missing MathML content,
 * fetching missing image and media files and sending a local completion broadcast.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.BuildConfig;
import com.qualadex.android.Debug;
import com.qualadex.android.ModuleHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerStatusAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MediaAsset;
import com.qualadex.android.model.MenuAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.StandardAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseProviderUriMatcher;
import com.qualadex.android.provider.DatabaseUriEnum;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handle the transfer of data between a server and an
 * app, using the Android sync adapter framework.
 */
@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Written into error log lines as a marker; the other three keys serve both as broadcast names
     * and as shared-preference keys.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";
    /**
     * Boolean extra on the upgrade broadcasts: true asks receivers to show the dialog, false asks
     * them to dismiss it.
     */
    public static final String SYNC_CONTENT_UPDATE_DIALOG = "SYNC_CONTENT_UPDATE_DIALOG";
    /**
     * While this preference is true, a forced content reset is under way; the same string also
     * prefixes the key under which the user backup is stored.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    /**
     * Sent with false once syncing reaches a non-priority asset, which also removes this
     * preference key.
     */
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";

    /**
     * Class set to retrieve asset data in order.
     */
    private static ArrayList<Class<? extends BaseAsset>> mAssets = new ArrayList<Class<? extends BaseAsset>>();
    
    /**
     * Set once in initialize and shared by every method; mUriMatcher only serves to map the app
     * asset URI to its API path.
     */
    private Context                                    mContext;
    private ContentResolver                            mContentResolver;
    private SharedPreferences                          mSharedPreferences;
    private DatabaseProviderUriMatcher                 mUriMatcher;

    static {
        // List order sets which sync-history rows are loaded, and its size is checked in seed
        // builds. Each status or type class is listed ahead of the asset class with the same name
        // prefix.
        mAssets.add(NavigationIconAsset.class);
        mAssets.add(NavigationGroupAsset.class);
        mAssets.add(NavigationItemAsset.class);
        mAssets.add(PurchaseOrderTypeAsset.class);
        mAssets.add(PurchaseOrderAsset.class);
        mAssets.add(MenuAsset.class);
        mAssets.add(ProductVarTypeAsset.class);
        mAssets.add(ProductVarAsset.class);
        mAssets.add(ImageAsset.class);
        mAssets.add(AttachmentAsset.class);
        mAssets.add(CaseAsset.class);
        mAssets.add(MnemonicAsset.class);
        mAssets.add(StandardAsset.class);
        mAssets.add(ExamStrategyAsset.class);
        mAssets.add(StudyStrategyAsset.class);
        mAssets.add(WebPageAsset.class);
        mAssets.add(AnswerStatusAsset.class);
        mAssets.add(AnswerAsset.class);
        mAssets.add(FlashcardStatusAsset.class);
        mAssets.add(FlashcardAsset.class);
        mAssets.add(CategoryStatusAsset.class);
        mAssets.add(CategoryTypeAsset.class);
        mAssets.add(CategoryAsset.class);
    }

    /**
     * Set up the sync adapter
     */
    public SyncContentAdapter(Context context, boolean autoInitialize) {
        // The framework constructor must run before initialize, which reads the context to fetch
        // the resolver and preferences.
        super(context, autoInitialize);
        initialize(context);
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
    	super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }
    
    /**
     * Shared by both constructors so that every field is ready before the framework calls
     * onPerformSync.
     */
    private void initialize(Context context) {
        Debug.v();
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
        this.mUriMatcher = new DatabaseProviderUriMatcher();
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Called by the framework on its own worker thread. All network and database work below runs
     * synchronously here, in the order written.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, extras, authority);
        
        long startTime = System.currentTimeMillis();
        // Still true if an earlier run was stopped after content was wiped. The period check is
        // then bypassed and reset detection is skipped, so the run only reloads content and
        // restores the user.
        boolean restoringWithBackup = mSharedPreferences.getBoolean(SYNC_FORCED_CONTENT_UPDATE, false);
        Debug.v("Resuming a cancelled content upgrade: %b", restoringWithBackup);

        // Determine if sync should be allowed immediately.
        boolean allowedToSync = SyncUtils.shouldContinueSync(mContext, account.name, extras);
        Debug.v("Should continue with sync: %b", allowedToSync);
        // A run that is not allowed and has no reset pending does nothing except log the elapsed
        // time.
        if (allowedToSync || restoringWithBackup) {
            // Update last sync run time.
            SyncUtils.updateLastSyncRun(mContext, account.name, startTime);

            // Do error and validation checks.
            long lastForcedMobileDataResetAt = 0;
            // The stored reset time is read before syncAppAsset fetches a new record, so the old
            // and new values can be compared below.
            AppAsset appAsset = AssetHelper.loadAppAsset(mContentResolver);
            if(appAsset != null) {
            	lastForcedMobileDataResetAt = appAsset.getLastForcedMobileDataResetAt();
            }
            
            // Sync App Data
            appAsset = syncAppAsset();

            // If it's a reset, reset all of the content then continue with the sync
            if (!BuildConfig.SEED && appAsset != null && !restoringWithBackup) {
            	// Seed builds and resumed resets never take this branch. The decision itself is
            	// left to SyncUtils, which is given the install time and both reset times.
            	long appInstallTime = Utils.getAppInstallTime(mContext);
            	long newLastForcedMobileDataResetAt = appAsset.getLastForcedMobileDataResetAt();
            	Debug.v("install: %d, original: %d, reset: %d", appInstallTime, lastForcedMobileDataResetAt, newLastForcedMobileDataResetAt);
            	
            	boolean shouldReset = SyncUtils.shouldForceResetContent(appInstallTime, lastForcedMobileDataResetAt, newLastForcedMobileDataResetAt);
            	Debug.v("reset content: %b", shouldReset);
            	
            	if (shouldReset) { 
            		// Save user data.
            		SyncUtils.cancelSync(SyncUtils.getUserAccount());
            		
            		// The user's states must reach the server before the wipe. If the upload
            		// fails, the sync is cancelled and the method returns before saveAppAsset. The
            		// stored app row then keeps its old reset time, and a later run makes the same
            		// comparison again.
            		boolean success = saveUserData();
            		if(success) {
            			// The flag is committed to disk before the delete. If the process dies
            			// between the two, the next run sees restoringWithBackup and finishes the
            			// reload.
            			sendUpgradeBroadcast(SYNC_FORCED_CONTENT_UPDATE, true);
            			Debug.v("Resetting all content");
            			// Deletes everything under the provider's base URI. The app record is then
            			// downloaded again, so its history timestamp is written after the wipe.
            			mContentResolver.delete(DatabaseContract.BASE_CONTENT_URI, null, null);
            			appAsset = syncAppAsset();
            		} else {
            		    Debug.v("Failed to upload all user states. Will attempt to reset content later");
            		    ContentResolver.cancelSync(account, authority);
            		    return;
            		}
            	}
            }
            
            // Save App Asset
            saveAppAsset(appAsset);
            
            // Retrieve sync history items from database.
            ArrayList<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(mContentResolver, mAssets);

            // Sync other assets
            for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                // The preference is read on every pass because this run may have just set it.
                // Outside a forced reset, each non-priority row sends the priority broadcast
                // before its download.
                if(!syncHistoryItem.priority && !mSharedPreferences.getBoolean(SYNC_FORCED_CONTENT_UPDATE, false)) {
                    sendUpgradeBroadcast(SYNC_PRIORITY_ASSETS, false);
                }
                syncContent(syncHistoryItem);
            }
            
            // The preference is checked rather than restoringWithBackup because a reset may have
            // begun during this same run.
            if(mSharedPreferences.getBoolean(SYNC_FORCED_CONTENT_UPDATE, false)) {
            	Debug.v("Restore user.");
            	// The user is restored before the flag is cleared. A crash between the two leaves
            	// the flag set, so the restore happens again next run.
            	restoreUser();
            	
            	Debug.v("Dismiss upgrading dialog.");
            	sendUpgradeBroadcast(SYNC_FORCED_CONTENT_UPDATE, false);
            	String activeUser = UserHelper.getActiveUser(mContext);
                if(!TextUtils.isEmpty(activeUser)) {
                    // Runs only when an active user name is recorded after the restore.
                    SyncUtils.syncUser(true);
                }
            }

            // Validate flashcard state and answer states
            Debug.v("Validate flashcard state and answer state associations");
            // Run after every asset type has synced, so the checks see both the new statuses and
            // the new answers and flashcards.
            SyncUtils.validateFlashcardStatesAssociations(mContentResolver);
            SyncUtils.validateAnswerStatesAssociations(mContentResolver);

            Debug.v("Check for mathml");
            // Fills MathML rows left without content, including rows inserted by syncContent
            // during this run.
            checkMathml();
            
            // Check that bitmaps and media exist. If they do not, save them.
            if(Utils.canWriteToExternalStorage()) {
            	// Runs only when external storage is writable. Image URLs and media URLs go
            	// through the same existence check and download path.
            	Debug.v("Verify bitmaps");
	            List<ImageAsset> images = AssetHelper.loadImages(mContentResolver);
	            for (ImageAsset image : images) {
					verifyBitmapExists(image.getUrl());
				}
	            
	            Debug.v("Verify media");
	            List<MediaAsset> media = AssetHelper.loadMedia(mContentResolver);
	            for(MediaAsset mediaAsset : media) {
	            	verifyBitmapExists(mediaAsset.getUrl());
	            }
            }

            if(BuildConfig.SEED) {
                File externalFilesDir = mContext.getExternalFilesDir(null);
                // mkdirs returns false when the directory already exists, so the log line appears
                // only when it is created.
                if(externalFilesDir != null && externalFilesDir.mkdirs()) {
                    Debug.v("Created external storage directory");
                }


                // Seed fdb database
                if (ModuleHelper.isSupported(ModuleHelper.Module.fdb)) {
                    Debug.v("FDB Data seed");
                    FdbUtils.createDatabase(mContext);
                }

                Debug.v("Validating sync tables.");
                ArrayList<SyncHistoryItem> syncHistoryItemList = new ArrayList<>();
                Cursor syncHistoryItemCursor = mContentResolver.query(DatabaseContract.SyncHistory.CONTENT_URI, null, null, null, null);
                if(syncHistoryItemCursor != null) {
                    while (syncHistoryItemCursor.moveToNext()) {
                        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(syncHistoryItemCursor);
                        syncHistoryItemList.add(syncHistoryItem);
                        Debug.v("Time: %d, Asset: %s", syncHistoryItem.updated_at, syncHistoryItem.asset_uri);
                        // An updated_at of 0 means no download was ever recorded for that asset
                        // type.
                        if(syncHistoryItem.updated_at == 0) {
                            Debug.v("content_sync_error Content did not sync: %s", syncHistoryItem.asset_uri);
                        }
                    }
                    syncHistoryItemCursor.close();
                }

                // A complete seed has one history row for each class in mAssets plus one for the
                // app asset, for example 23 + 1 = 24. A mismatch is only logged.
                if(syncHistoryItemList.size() != mAssets.size() + 1) { // +1 for appAsset
                    Debug.v("content_sync_error Content did not sync.");
                }

            }

            // Sent after a full run, including runs that finished a forced reset.
            sendSyncCompleted();
            Debug.v("Content_sync_completed");
        } else {
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }
        
        Debug.v("Sync time: %dms", System.currentTimeMillis() - startTime);
    }

    /**
     * Mirrors the broadcast in preferences so the state survives a process restart. With true the
     * key is stored; with false it is removed, so later getBoolean calls fall back to their
     * default of false. commit writes synchronously, so the value is on disk before receivers
     * react.
     */
    public void sendUpgradeBroadcast(String intentAction, boolean showUpgradeDialog) {
        if(showUpgradeDialog) {
            mSharedPreferences.edit().putBoolean(intentAction, true).commit();
        } else {
            mSharedPreferences.edit().remove(intentAction).commit();
        }

        Intent intent = new Intent(intentAction);
        intent.putExtra(SYNC_CONTENT_UPDATE_DIALOG, showUpgradeDialog);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void sendSyncCompleted() {
        Debug.v();
        // Uses LocalBroadcastManager, so only receivers registered in this process get it.
        Intent intentSyncCompleted = new Intent("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSyncCompleted);
    }

    /**
     * Collects every row whose content is NULL and closes the cursor before any network call. Each
     * row is then updated by id with the downloaded text. If a download gives null content, null
     * is written and the row is picked up again on the next run.
     */
    private void checkMathml() {
        Debug.v();

        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
        Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI, new String[]{"id", "url_content"}, "content IS NULL", null, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                MathmlImage mathmlImage = new MathmlImage();
                mathmlImage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mathmlImage.url_content = cursor.getString(cursor.getColumnIndex("url_content"));
                mathmlImages.add(mathmlImage);
            }
            cursor.close();
        }

        for (MathmlImage image : mathmlImages) {
            // Server url and content query
            String url = MathmlUtils.getMahtmServerUrl("production") + "?content=" + image.url_content;
            Response response = SyncUtils.downloadFromApi(mContext, null, url, 0);
            Debug.v("Response: %s", response);

            // Update value.
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", response.content);
            mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI, contentValues, "id=?", new String[]{String.valueOf(image.id)});
        }
    }

    /**
     * Returns true only when there is an active user and uploading that user's states succeeds.
     * With no active user it returns false, and onPerformSync then cancels the reset.
     */
    public boolean saveUserData() {
        Debug.v();

        boolean success = false;

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Save user data.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if(userAsset != null) {
            Debug.v("Active user found. Will download user states from API later");

            // Backup user info.
            String userInfo = gson.toJson(userAsset);
            // The Gson instance keeps only @Expose fields. The backup is committed before the
            // upload, so it is already stored even if the upload fails.
            mSharedPreferences.edit().putString(SYNC_FORCED_CONTENT_UPDATE + UserAsset.class.getSimpleName(), userInfo).commit();

            // Uploading all states to the server.
            if(SyncUtils.uploadStatesNetworkRequest(mContext, userAsset)) {
                success = true;
            }
        }

        return success;
    }

    public void restoreUser() {
        Debug.v();

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Restore user.
        String serializedUserAsset = mSharedPreferences.getString(SYNC_FORCED_CONTENT_UPDATE + UserAsset.class.getSimpleName(), null);
        // Gson returns null for a null string, so a missing backup skips saveUser and only clears
        // the key.
        UserAsset userAsset = gson.fromJson(serializedUserAsset, UserAsset.class);
        Debug.v("Restored user: %s", userAsset);
        if(userAsset != null) {
            AssetHelper.saveUser(mContext, userAsset);
        }

        // Remove saved entry.
        mSharedPreferences.edit().remove(SYNC_FORCED_CONTENT_UPDATE + UserAsset.class.getSimpleName()).commit();
    }

    @Override
    public void onSyncCanceled() {
    	super.onSyncCanceled();
        Debug.v();
    }

    /**
     * Always requests the full app record, passing 0 where the asset syncs pass a timestamp. The
     * API path comes from matching the app's database URI after it is marked as coming from the
     * sync adapter. Only the first parsed record is returned, and the history timestamp is written
     * only when at least one record was parsed.
     */
    protected AppAsset syncAppAsset() {
        Debug.v();
        
        AppAsset appAsset = null;

        AppAsset dbAppAsset = new AppAsset();
        Uri appDatabaseUri = dbAppAsset.getDatabaseUri();
        
        // The URI is marked before matching so it resolves to the sync adapter's route in
        // DatabaseProviderUriMatcher.
        appDatabaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(appDatabaseUri);
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(appDatabaseUri);
        String url = "https://content-service.example/api/v3/" + uriEnum.path;
        Response response = SyncUtils.downloadFromApi(mContext, null, url, 0);
        if(response.content != null) {
        	Debug.v("content: %s", response.content);
            List<AppAsset> results = AssetFactory.createAssetsFromResponse(AppAsset.class, response.content);
            if(results != null && results.size() > 0) {
                // Update sync history timestamp for this asset type.
                setLastUpdatedAt(mContentResolver, dbAppAsset.getClass(), response.time);
                
                appAsset = results.get(0);
            }
        }
        if(appAsset == null) {
            Debug.v("No app asset found");
        }
        return appAsset;
    }

    /**
     * Writes the app record as one batch; a provider failure is logged and the method returns
     * normally.
     */
    protected void saveAppAsset(AppAsset appAsset) {
        Debug.v();
        
        if(appAsset != null) {
        	ArrayList<ContentProviderOperation> appOperations = appAsset.createInsertDatabaseOperations();
	        try {
	            mContentResolver.applyBatch("com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", appOperations);
	            // The app singleton was loaded at start-up, before a first sync brought the app row;
	            // the next use reloads it.
	            com.qualadex.android.model.App.destroy();
	        } catch (RemoteException | OperationApplicationException e) {
	            e.printStackTrace();
	            Debug.v("content_sync_error Error writing to database");
	        }
        }
    }

    /**
     * Synchronize content from a server. Parse and save the
     * json data to the local database.
     */
    public void syncContent(SyncHistoryItem syncHistoryItem) {
        // asset_uri must be the simple name of a class in BaseAsset's package, for example
        // "CategoryAsset". setLastUpdatedAt stores exactly that name. The class needs a public
        // no-argument constructor and an @Api annotation that supplies its endpoint path.
        Debug.v(syncHistoryItem);

        try {
            // Create class instance using reflection.
            Class<?> assetClass = Class.forName(BaseAsset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri);
            Class<? extends BaseAsset> assetSubClass = ((BaseAsset) assetClass.newInstance()).getClass();

            Api apiInfo = assetSubClass.getAnnotation(Api.class);
            String apiPath = apiInfo.path();

            // Download results.
            UserAsset userAsset = null;
            // The active user is loaded and passed to the download only for the "images" endpoint;
            // other endpoints are requested with no user.
            if(apiPath.equals("images")) {
                userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            }
            String url = "https://content-service.example/api/v3/" + apiPath;
            // The stored updated_at is passed along with the request, so an asset type that has
            // never synced passes 0.
            Response response = SyncUtils.downloadFromApi(mContext, userAsset, url, syncHistoryItem.updated_at);
            if(response.content != null) {
            	Debug.v("content: %s", response.content);
                List<? extends BaseAsset> results = AssetFactory.createAssetsFromResponse(assetSubClass, response.content);
                if(results != null) {
                    Debug.v("Downloaded %s records for %s.", results.size(), apiPath);

                    // Each asset is applied in its own batch, so one failed write does not undo
                    // the others. Any failure resets response.time to the old timestamp, so the
                    // whole window is requested again next run.
                    for (BaseAsset asset : results) {

                        // Retrieve database operations for this asset.
                    	ArrayList<ContentProviderOperation> operations;
                    	if(asset.isDeleted()) {
                    		operations = asset.createDeleteDatabaseOperations();
                    	} else {
                    		// Every content value of a kept asset is scanned for MathML, and any
                    		// that is found is registered in the MathML table.
                    		operations = asset.createInsertDatabaseOperations();

                    		try {
								ArrayList<MathmlImage> mathmlImages = new ArrayList<MathmlImage>();

								ContentValues values = asset.getContentValues();
								Set<Map.Entry<String, Object>> s = values.valueSet();
								Iterator itr = s.iterator();
								while (itr.hasNext()) {
									Map.Entry<String, Object> me = (Map.Entry) itr.next();
									MathmlUtils.extractMathmIntoList(me, mathmlImages);
								}
								saveMathml(DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
							} catch (IOException e) {
								e.printStackTrace();
								Debug.v("Error processing MathML");
								// A MathML failure does not stop the asset's own insert, but the
								// window for this asset type stays open.
								response.time = syncHistoryItem.updated_at;
							}

                    	}

                    	// Apply database operations.
                        try {
                            mContentResolver.applyBatch("com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", operations);
                        } catch (RemoteException | OperationApplicationException e) {
                            e.printStackTrace();
                            Debug.v("content_sync_error Error writing to database");
                            // Example: with updated_at 1000 and a server time of 2000, one failed
                            // batch makes 1000 the timestamp recorded below.
                            response.time = syncHistoryItem.updated_at;
                        }
                    }

                    // Update category has children info if categories.
                    if(assetSubClass == CategoryAsset.class && results.size() > 0) {
                        // Recalculated only after a category download that returned records. When
                        // the response had no content, the else branch below leaves the history
                        // timestamp untouched.
                        updateCategoriesChildrenInfo();
                    }
                } else {
                    // Nothing could be read, so the stored timestamp stays and the window is
                    // requested again next time.
                    response.time = syncHistoryItem.updated_at;
                }

                // Update sync history timestamp for this asset type.
                setLastUpdatedAt(mContentResolver, assetSubClass, response.time);

            } else {
                // The history row is not updated here, so the same time window is requested next
                // run.
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
            }

        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e ) {
            // Reflection failures skip this asset type only; the loop in onPerformSync goes on
            // with the next row.
            e.printStackTrace();
            Debug.v("content_sync_error Error processing asset %s", syncHistoryItem.asset_uri);
        }
    }

    /**
     * Runs one child query per category, so the cost grows with the number of categories. Only
     * categories whose stored flag is wrong are updated.
     */
    private void updateCategoriesChildrenInfo() {
        Debug.v("Recalculating categories children info.");

        long startTime = System.currentTimeMillis();
        Cursor cursor = mContentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Stays true when the child query returns a null cursor.
                    boolean hasChildren = true;

                    CategoryAsset categoryAsset = new CategoryAsset(cursor);

                    // Check to see if any categories have this one as a parent.
                    Cursor cursorHasChildren = mContentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, "parent_category_id=?", new String[]{String.valueOf(categoryAsset.getId())}, null + " LIMIT 1");
                    if (cursorHasChildren != null) {
                        // A category is marked as having children when at least one row names its
                        // id as parent_category_id.
                        hasChildren = !(cursorHasChildren.getCount() == 0);
                        cursorHasChildren.close();
                    }

                    // Update database only if diff.
                    if (categoryAsset.getHasChildren() != hasChildren) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("has_children", hasChildren);
                        mContentResolver.update(DatabaseContract.Categories.CONTENT_URI, contentValues, "id=?", new String[]{String.valueOf(categoryAsset.getId())});
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Debug.v("Done: %dms", System.currentTimeMillis() - startTime);
    }

    /**
     * Records the latest download time for one asset type under its simple class name, the name
     * syncContent reflects on. Priority is always written as 0. Whether an existing row is
     * replaced depends on the provider's insert handling for this URI.
     */
    public static void setLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull Class<? extends BaseAsset> assetSubClass, long updatedAt) {
        String assetClassName = assetSubClass.getSimpleName();
        Debug.v("Updating sync history record: %s, time: %d", assetClassName, updatedAt);

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetClassName));
        ContentValues contentValues = new ContentValues();
        contentValues.put("asset_uri", assetClassName);
        contentValues.put("updated_at", updatedAt);
        contentValues.put("priority", 0);
        contentResolver.insert(uri, contentValues);
    }

    /**
     * The file is named by the SHA-1 of the URL inside the external image directory. Nothing is
     * downloaded when that directory is unavailable.
     */
    public void saveImage(@NonNull String imageUrl) {
        Debug.v(imageUrl);
        File imageDir = Utils.getExternalStorageImageDirectory(mContext);
        if(imageDir != null) {
            downloadImage(imageUrl, imageDir.getAbsolutePath() + "/"  + Utils.SHA1(imageUrl));
        }
    }

    /**
     * Download an image from the server and save it to the given path.
     *
     * @param imageUrl
     *            Image that is going to be downloaded.
     * @param imagePath
     *            File path where the image is going to be saved.
     */
    private void downloadImage(@NonNull String imageUrl, @NonNull String imagePath) {
        // An IOException is logged and not thrown, a null bitmap is not saved, and the connection
        // is always disconnected in finally.
        Debug.v("Downloading image: %s", imageUrl);

        HttpURLConnection urlConnection = null;
        try {
            // Establish connection and set parameters.
            urlConnection = NetworkClient.Utils.createUrlConnection(mContext, imageUrl);
            urlConnection.setRequestMethod(NetworkClient.Method.GET.toString());

            Bitmap bitmap = NetworkClient.Utils.readInputStreamAsBitmap(urlConnection);
            Debug.v("Image downloaded: %s", bitmap == null ? "null" : "w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());

            if(bitmap != null) {
                Utils.saveImage(bitmap, imagePath);
            }
        } catch (IOException io) {
            Debug.e(io);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Null or empty URLs are skipped. The file is downloaded only when no local copy is found for
     * the URL.
     */
    private void verifyBitmapExists(@Nullable String imageUrl) {
        Debug.v(imageUrl);
        if(!TextUtils.isEmpty(imageUrl)) {
            String imagePath = Utils.getBitmapPathIfExists(mContext, imageUrl);
            if(imagePath == null) {
                Debug.v("Image %s was not found in local storage", imageUrl);
                saveImage(imageUrl);
            }
        }
    }

    /**
     * Each image is looked up by name and inserted unless the lookup returns exactly one row.
     */
    private void saveMathml(Uri uri, ArrayList<MathmlImage> mathmlImages) throws IOException {
		if (mathmlImages != null) {
			for (MathmlImage mathmlImage : mathmlImages) {

				boolean insert = true;
				Cursor mathmlImageCursor = mContentResolver.query(DatabaseContract.MathmlImages.buildMathmlImageUri(mathmlImage.name), null, null, null, null);
				if (mathmlImageCursor != null) {
					// A count of 0 leads to an insert, 1 skips it, and 2 or more also insert. A
					// null cursor leaves insert true.
					insert = mathmlImageCursor.getCount() != 1;
					mathmlImageCursor.close();
				}

				if (insert) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("name", mathmlImage.name);
					contentValues.put("url_content", mathmlImage.url_content);

					Debug.v(contentValues);
					mContentResolver.insert(uri, contentValues);
				}
			}
		}
    }
	
}
