/*
 * Three tests of the drug database reached from Home: search, the upgrade gate, and the monograph
 * with its jump-to-section spinner. openDrugList optionally signs up, then taps Home's drug tile
 * and returns the list screen. search sets the query and settles. rows and findText read a
 * RecyclerView that recyclerView first measures and lays out at 480x1600. A receipt added for
 * MONTHLY_ORDER_ID on the server only reaches the app after AppHost.launch runs again, which is
 * why the gate and monograph tests relaunch before reopening the list.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.ui.CustomSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drug database opened from Home: the search, the access gate and the monograph.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseTest {

    /** The drug database's subscription (content.json), which the free tier does not include. */
    private static final int MONTHLY_ORDER_ID = 4;

    @Test
    public void theDrugListFromHomeFindsDrugsByPartOfAGenericOrBrandName() throws Exception {
        View list = openDrugList("fdb-search@example.com");

        // The trial banner must be the first child of the list screen, above the search results.
        View banner = list.findViewById(R.id.trial_banner_holder);
        assertEquals(banner, ((ViewGroup) list).getChildAt(0));
        assertTrue(((TextView) banner.findViewById(R.id.message_text)).isShown());

        // A mixed-case fragment still matches, so the search ignores case; the expected rows are
        // in alphabetical order.
        search(list, "sTuDyM");
        assertEquals(Arrays.asList("Amoxicillin", "Studymox"), rows(list));
        assertTrue(isBold(list, "Amoxicillin"));
        assertFalse(isBold(list, "Studymox"));

        search(list, "pril");
        assertEquals(Arrays.asList("Lisinopril", "Studypril"), rows(list));

        // An empty query restores the full list, which holds the three generic names and neither
        // brand-name row.
        search(list, "");
        assertEquals(Arrays.asList("Amoxicillin", "Lisinopril", "Ondansetron"), rows(list));
    }

    @Test
    public void aDrugOpensOnlyWhileTheUpgradeStatusAllowsIt() throws Exception {
        String email = "fdb-gate@example.com";
        View list = openDrugList(email);
        search(list, "lisino");

        // The free tier leaves the drug database to upgrade to.
        tap(list, "Lisinopril");
        // On the free tier the tap leaves the app on Home, with the prompt as the only result.
        assertEquals(HomeActivity.class, AppHost.current.getClass());
        // getLatestDialog gives the dialog shown most recently, which here is the upgrade prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Drug database", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // Dismissed so it does not stay over Home while the app is relaunched.
        prompt.dismiss();

        // A trial of the subscription reaches the app with the user sync of its next start.
        AppHost.server.addReceipt(email, "{\"purchase_order_id\":" + MONTHLY_ORDER_ID + ",\"trial_mode\":true,"
                + "\"expires_at\":" + (System.currentTimeMillis() + 86400000L) + "}");
        // Relaunching runs the start-up user sync that brings the new receipt into the app.
        AppHost.launch();
        // No e-mail is passed: the user is already signed in, so only the tile is tapped.
        list = openDrugList();
        search(list, "lisino");

        tap(list, "Lisinopril");
        assertEquals(ViewActivity.class, AppHost.current.getClass());
        assertTrue(AppHost.current.getFragmentManager().findFragmentById(R.id.container) instanceof DrugFragment);
        // The pronunciation text shows that the monograph's content loaded, not just its screen.
        assertTrue(AppHost.visibleText().contains("lye-SIN-oh-pril"));
    }

    @Test
    public void theMonographShowsEverySectionAndJumpsToTheChosenOne() throws Exception {
        String email = "fdb-monograph@example.com";
        AppHost.signUp(email, "secret1");
        // A paid subscription, which only test code can give; it reaches the app at its next start.
        AppHost.server.addReceipt(email, "{\"purchase_order_id\":" + MONTHLY_ORDER_ID + ",\"trial_mode\":false}");
        AppHost.launch();
        View list = openDrugList();
        search(list, "amox");
        tap(list, "Studymox");
        Activity monograph = AppHost.current;

        List<String> sections = sections(monograph);
        assertEquals(Arrays.asList("Generic names", "Pronunciation", "Trade names", "Drug class", "Indications",
                "Side effects", "Contraindications", "Moderate contraindications", "Severe contraindications",
                "Interactions", "Precautions", "Nursing considerations", "Patient teaching", "Dispensable doses"),
                sections);
        // The screen text is read once; each expected string is then checked with its own failure
        // message.
        String text = AppHost.visibleText();
        for (String shown : new String[]{"Amoxicillin", "a-MOX-i-SIL-in", "Studymox", "Penicillin Antibiotics",
                "This medicine is an antibiotic used to treat bacterial infections of the ear, throat and urinary tract.",
                "Other uses", "It may also be used with other medicines to treat stomach ulcers caused by bacteria.",
                "Oral:", "diarrhea, rash, SEVERE ALLERGIC REACTION", "Penicillin allergy", "Infectious mononucleosis",
                "Severe kidney disease", "Methotrexate: Higher methotrexate levels and toxicity",
                "Pregnancy precautions", "B: No evidence of risk in humans", "Use during pregnancy when clearly needed.",
                "Lactation precautions", "Compatible", "Effect: None expected", "Excretion: Small amounts",
                "Watch the infant for diarrhea or rash.", "Geriatric precautions", "Use with caution",
                "Adjust the dose for reduced kidney function.",
                "Ask about penicillin allergy before the first dose.",
                "Finish the whole course, even if you feel better.", "How to use",
                "Take by mouth with or without food. Shake the suspension well before each dose.", "Storage",
                "Store capsules at room temperature. Refrigerate the mixed suspension; discard after 14 days.",
                "amoxicillin 500 mg capsule", "amoxicillin 250 mg/5 mL oral suspension",
                "Drug information is for study only. Check a current reference before any use."}) {
            assertTrue(shown + " is not shown", text.contains(shown));
        }

        ScrollView scrollView = (ScrollView) monograph.findViewById(R.id.scroll_view);
        View header = monograph.findViewById(R.id.container).findViewWithTag("Interactions");
        // The header must lie below the top, or the jump could pass without any scrolling.
        assertTrue(header.getTop() > 0);
        ((CustomSpinner) monograph.findViewById(R.id.spinner)).setSelection(sections.indexOf("Interactions"));
        // Idling the main looper for two seconds lets posted scroll work run before the position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scrollView.getScrollY() > 0);
        // The expected position is the header's top clamped to the furthest the view can scroll; a
        // header at 3000 with a maximum of 2500 expects 2500.
        assertEquals(Math.min(header.getTop(), maxScroll(scrollView)), scrollView.getScrollY());
    }

    /** Signs up and opens the drug database from Home. */
    private static View openDrugList(String email) throws Exception {
        // openDrugList() then checks that sign-up ended on Home.
        AppHost.signUp(email, "secret1");
        return openDrugList();
    }

    /** Taps the drug database's tile on Home, which is never locked, and returns the list's screen. */
    private static View openDrugList() throws Exception {
        assertEquals(HomeActivity.class, AppHost.current.getClass());
        // The banner holder's parent is used as Home's content root for the tile search.
        View home = (View) AppHost.current.findViewById(R.id.trial_banner_holder).getParent();
        // The tile is found by its label text, then climbs to the ancestor that takes the click.
        View tile = clickable(findText(recyclerView(home), "Drug Database"));
        // The lock is hidden even for the free tier, so the gate is met only when a drug is
        // opened.
        assertEquals(View.GONE, tile.findViewById(R.id.img_lock).getVisibility());
        tile.performClick();
        AppHost.settle();
        // The search view's parent is returned, the list screen the other helpers search within.
        return (View) AppHost.current.findViewById(R.id.search).getParent();
    }

    private static void search(View list, String text) throws Exception {
        ((SearchView) list.findViewById(R.id.search)).setQuery(text, false);
        AppHost.settle();
    }

    private static RecyclerView recyclerView(View list) {
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout the list may have no child views to read; only
        // rows that fit in 1600 px are laid out.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
        return recyclerView;
    }

    private static List<String> rows(View list) {
        RecyclerView recyclerView = recyclerView(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Each laid-out row's name view gives the text collected in screen order.
            rows.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    private static boolean isBold(View list, String name) {
        TextView row = findText(recyclerView(list), name);
        Typeface typeface = row.getTypeface();
        // && binds tighter than ||, so a null typeface still reaches the fake-bold check, and
        // either kind of bold counts.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0 || row.getPaint().isFakeBoldText();
    }

    private static void tap(View list, String name) throws Exception {
        clickable(findText(recyclerView(list), name)).performClick();
        AppHost.settle();
    }

    /** The jump-to-section choices, in order. */
    private static List<String> sections(Activity monograph) {
        SpinnerAdapter adapter = ((CustomSpinner) monograph.findViewById(R.id.spinner)).getAdapter();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the section titles, cast to String in spinner order.
            sections.add((String) adapter.getItem(i));
        }
        return sections;
    }

    private static int maxScroll(ScrollView scrollView) {
        // The scroll range is the content height minus the viewport, floored at 0; content of 900
        // px in a 1600 px view gives 0.
        return Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
    }

    private static TextView findText(View view, String text) {
        // Only an exact, case-sensitive text match counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The search is depth-first in child order and returns the first match, or null if none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view or its nearest ancestor that takes clicks. */
    private static View clickable(View view) {
        // A missing view fails here with an assertion rather than a later NullPointerException.
        assertNotNull(view);
        // The climb stops at the first view with a click listener, the view the user's tap would
        // reach.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
