/*
 * Initializes the drug database on a separate thread, as the start does, then checks search and
 * single-drug loading against the bundled data. Both queries return Realm objects that are not yet
 * loaded and fill in only after the main looper runs, so each check idles the looper before
 * reading. Search is case-insensitive over generic and brand names, and results are sorted by
 * name. getDrug delivers the drug, with its linked records, to a change listener.
 */
package com.qualadex.android.fdb;

import android.os.Looper;

import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drug database as the start sets it up (on a worker thread, from the bundled asset).
 */
@RunWith(RobolectricTestRunner.class)
public class FdbDataTest {

    @Before
    public void initializeAsTheStartDoes() throws Exception {
        // A throwable on the worker thread is kept and rethrown after join; without that, the
        // failure would not fail the test.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FdbData.getInstance().initialize(RuntimeEnvironment.getApplication());
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        worker.start();
        // join waits for initialize to finish, so each test starts with the database ready.
        worker.join();
        if (failure[0] != null) {
            throw new AssertionError("initialize failed", failure[0]);
        }
    }

    @Test
    public void searchFindsGenericAndBrandNamesInAnyCaseSortedByName() {
        assertEquals(Arrays.asList("Amoxicillin", "Studymox"), search("aMOX"));
        assertEquals(Arrays.asList("Lisinopril", "Studypril"), search("STUDYpr"));
        assertEquals(Arrays.asList("Amoxicillin", "Lisinopril", "Ondansetron", "Studymox", "Studypril", "Studysetron"),
                search("study"));
        // With no text only the generic entries are listed.
        assertEquals(Arrays.asList("Amoxicillin", "Lisinopril", "Ondansetron"), search(""));
        // A text with no match gives an empty list, not a failure.
        assertEquals(new ArrayList<String>(), search("zzz"));
    }

    @Test
    public void getDrugDeliversTheDrugWithItsLinkedSectionsToAChangeListener() {
        final List<GenericDrug> delivered = new ArrayList<>();
        GenericDrug drug = FdbData.getInstance().getDrug(101);
        drug.addChangeListener(new RealmChangeListener<GenericDrug>() {
            @Override
            public void onChange(GenericDrug changed) {
                delivered.add(changed);
            }
        });
        // The drug is returned before it loads, so its fields are read only after the listener
        // fires.
        assertFalse(drug.isLoaded());

        // Idling the main looper runs the pending load, which fires the listener once with the
        // same object.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, delivered.size());
        assertSame(drug, delivered.get(0));
        assertTrue(drug.isLoaded());
        assertEquals("Amoxicillin", drug.monograph_desc);
        assertEquals("Studymox", drug.brandNames.get(0).value);
        assertEquals("Penicillin Antibiotics", drug.classifications.get(0).classification_description);
        assertEquals("Oral", drug.routes.get(0).route.short_description);
        assertEquals("Diarrhea", drug.routes.get(0).sideEffectLinks.get(0).condition_description);
        assertEquals("Methotrexate", drug.routes.get(0).drugDrugInteractions.get(0).interaction_description);
        assertEquals("Finish the whole course, even if you feel better.", drug.counselingMessages.get(0).patient_text);
        // In the bundled data, the first education monograph has four sections and the drug has
        // two dispensable generics.
        assertEquals(4, drug.patientEducationMonographs.get(0).sections.size());
        assertEquals(2, drug.dispensableGenerics.size());
    }

    private static List<String> search(String text) {
        RealmResults<DrugSearch> results = FdbData.getInstance().searchDrug(text);
        // Results must report loaded after the idle before they are iterated.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isLoaded());
        List<String> names = new ArrayList<>();
        for (DrugSearch drugSearch : results) {
            names.add(drugSearch.name);
        }
        return names;
    }
}
