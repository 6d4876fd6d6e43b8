package com.qualadex.android.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The content sync the start requests, against the server stand-in's content.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContentAdapterTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void contentSyncFillsTheProviderAndASecondSyncAsksOnlyForWhatChanged() throws Exception {
        AppHost.prepare();
        AppHost.launch();

        assertEquals("Study Pathology", AssetHelper.loadAppAsset(resolver).getProductName());
        assertEquals(3, count(DatabaseContract.NavigationGroups.CONTENT_URI));
        assertEquals(11, count(DatabaseContract.Categories.CONTENT_URI));
        assertEquals(4, count(DatabaseContract.FlashcardStatuses.CONTENT_URI));
        assertEquals(4, count(DatabaseContract.CategoryStatuses.CONTENT_URI));
        assertEquals(3, count(DatabaseContract.AnswerStatuses.CONTENT_URI));
        // Category 7 has two published cards and a draft.
        assertEquals(2, AssetHelper.loadFlashcards(resolver, "7").size());

        // A second sync a second later: the server has changed nothing since the first, so a
        // row changed on the device stays as it is, and the sync time moves on.
        long firstSync = flashcardsSyncedAt();
        ContentValues changed = new ContentValues();
        changed.put("question", "Changed on the device");
        resolver.update(DatabaseContract.Flashcards.CONTENT_URI, changed, "id=?", new String[]{"9"});
        Thread.sleep(1100);
        SyncUtils.syncContent();
        AppHost.runPendingSyncs();

        assertTrue(flashcardsSyncedAt() > firstSync);
        assertEquals("Changed on the device", AssetHelper.loadFlashcard(resolver, "9", "7", false).getQuestion());

        // An answer that cannot be read saves nothing, so the sync time stays and the next sync
        // asks for the same window again.
        long secondSync = flashcardsSyncedAt();
        Thread.sleep(1100);
        try (AutoCloseable busy = AppHost.unreadableAnswers()) {
            SyncUtils.syncContent();
            AppHost.runPendingSyncs();
        }
        assertEquals(secondSync, flashcardsSyncedAt());
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private long flashcardsSyncedAt() {
        List<SyncHistoryItem> items = AssetHelper.loadSyncHistoryItems(resolver,
                new ArrayList<>(Collections.singletonList(FlashcardAsset.class)));
        return items.get(0).updated_at;
    }
}
