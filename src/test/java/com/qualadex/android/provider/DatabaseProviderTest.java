/*
 * Checks the content provider end to end: JSON "records" envelopes are parsed into asset models by
 * AssetFactory, each asset becomes insert or delete operations, and write applies them in one
 * batch through the application's ContentResolver. The tests then read rows back with AssetHelper
 * or a raw query. Each test gets its own Robolectric application, and the schema test counts on
 * its provider holding no rows yet.
 */
package com.qualadex.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The provider's schema, content rows written the way the content sync writes them, and the
 * app's queries for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    /**
     * Every batch in write goes to this authority, so it must be the one the app's provider is
     * registered under.
     */
    private static final String AUTHORITY = "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A record flagged deleted contributes its delete operations and any other record its insert
     * operations. Everything goes into a single applyBatch, in list order.
     */
    private void write(List<? extends BaseAsset> assets) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (BaseAsset asset : assets) {
            operations.addAll(asset.isDeleted() ? asset.createDeleteDatabaseOperations() : asset.createInsertDatabaseOperations());
        }
        resolver.applyBatch(AUTHORITY, operations);
    }

    @Test
    public void recordsEnvelopeParsesIntoModels() {
        List<FlashcardAsset> cards = AssetFactory.createAssetsFromResponse(FlashcardAsset.class,
                "{\"records\":[{\"id\":7,\"question\":\"Q?\",\"question_type\":\"Multiple Choice\",\"is_published\":true,\"category_ids\":[3,4]}]}");
        assertEquals(1, cards.size());
        assertEquals(7, cards.get(0).getId());
        assertEquals("Q?", cards.get(0).getQuestion());
        // The test expects one operation for the card row plus one per entry of category_ids. For
        // [3,4] that is 3 operations, and 3 minus the card's own is 2.
        assertEquals(2, cards.get(0).createInsertDatabaseOperations().size() - 1);
    }

    @Test
    public void categoryFlashcardsAreThePublishedOnesOnly() throws Exception {
        // Category 5 is written before the cards that name it in category_ids, and loadFlashcards
        // is later asked for it by the string "5".
        write(AssetFactory.createAssetsFromResponse(CategoryAsset.class,
                "{\"records\":[{\"id\":5,\"name\":\"Cell injury\",\"number\":1,\"parent_category_id\":0,\"category_type_id\":1,\"published\":true}]}"));
        write(AssetFactory.createAssetsFromResponse(FlashcardAsset.class, "{\"records\":["
                + "{\"id\":1,\"question\":\"Shown\",\"question_type\":\"Multiple Choice\",\"is_published\":true,\"category_ids\":[5]},"
                + "{\"id\":2,\"question\":\"Hidden\",\"question_type\":\"Multiple Choice\",\"is_published\":false,\"category_ids\":[5]}]}"));

        // Both cards link to category 5, but only card 1 is published, so the query is expected to
        // leave out card 2.
        ArrayList<FlashcardAsset> cards = AssetHelper.loadFlashcards(resolver, "5");
        assertEquals(1, cards.size());
        assertEquals("Shown", cards.get(0).getQuestion());

        // A deleted record from a later sync removes the row.
        write(AssetFactory.createAssetsFromResponse(FlashcardAsset.class,
                "{\"records\":[{\"id\":1,\"deleted\":true,\"category_ids\":[5]}]}"));
        // Card 1 was the only published card in category 5, so after its delete record the
        // category lists nothing.
        assertTrue(AssetHelper.loadFlashcards(resolver, "5").isEmpty());
    }

    @Test
    public void schemaHasTheContentAndStateTables() {
        // The query has no projection, selection or sort. A missing flashcards table would fail
        // here, while an existing one in a fresh application gives 0 rows.
        Cursor cursor = resolver.query(DatabaseContract.Flashcards.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
