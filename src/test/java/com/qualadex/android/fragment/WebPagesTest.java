/*
 * Tests the readings pager. It pages through a category, pulls the links out of the HTML the web
 * view was given, and follows each link through the web view's own client. Each kind of link is
 * judged by what follows it: a mailto link starts a chooser, an outside link starts a view intent
 * carrying a Custom Tabs session extra, and deeplinks open a screen inside the app. The helpers
 * read the web view that is currently shown, so they act on whichever page is in front.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.shown;
import static com.qualadex.android.StudyAidsHost.signUpPaid;
import static com.qualadex.android.StudyAidsHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Readings from Home for an account with the Basic tier: the category's pages in the pager, and
 * the links on a page (a deeplink opens the app's screen or item, mailto an e-mail, others a Custom Tab).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void pagesOfACategoryAndTheirLinks() throws Exception {
        signUpPaid("readings@example.com", 2);
        tap("Readings");
        // "Readings" is tapped twice: the first tap opens Home's entry, and the second opens the
        // category of the same name, which shows the pager.
        Activity pager = tap("Readings");

        assertEquals(ViewPagerActivity.class, pager.getClass());
        assertShown("1 of 2");
        assertTrue(html().contains("Hypertrophy, hyperplasia, atrophy and metaplasia"));
        tap(pager.getString(R.string.next));
        assertShown("2 of 2");
        assertShown(pager.getString(R.string.done));
        // The second page holds three links, used by index below: 0 opens a screen in the app, 1
        // is mailto, and 2 is an outside page.
        List<String> links = links(html());
        assertEquals(3, links.size());

        follow(links.get(1));
        // getNextStartedActivity removes the intent it returns, so each check reads only the
        // intent its own link started.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"editors@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        follow(links.get(2));
        Intent customTab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        assertEquals("https://www.example.org/neoplasia", customTab.getDataString());
        // The session extra is what makes the view intent open as a Custom Tab.
        assertTrue(customTab.hasExtra("android.support.customtabs.extra.SESSION"));

        // A deeplink to a web page item opens a new pager on that page, and going back must return
        // to the same pager instance.
        follow("https://app.vendor.example/deeplinks/com.gwhizmobile.langepathologyfc/web_page/1");
        assertEquals(ViewPagerActivity.class, AppHost.settle().getClass());
        assertTrue(html().contains("Hypertrophy, hyperplasia, atrophy and metaplasia"));
        AppHost.current.onBackPressed();
        assertEquals(pager, AppHost.settle());

        follow(links.get(0));
        // The first link opens the mnemonics categories screen in a ViewActivity.
        Activity screen = AppHost.settle();
        assertEquals(ViewActivity.class, screen.getClass());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof CategoriesMnemonicsFragment);
        assertShown("Mnemonic sets");
    }

    private static String html() {
        // The page is loaded with loadDataWithBaseURL, so its HTML is read back from the shadow's
        // last call instead of being fetched from a URL.
        return shadowOf((WebView) shown(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Collects every double-quoted href value in document order; single-quoted or unquoted hrefs
     * are not matched.
     */
    private static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (href.find()) {
            links.add(href.group(1));
        }
        return links;
    }

    /** Follows a link of the shown page as its web view does when the user taps it. */
    private static void follow(String url) {
        WebView webView = (WebView) shown(R.id.webview);
        // shouldOverrideUrlLoading must return true, meaning that the app handled the link itself
        // and the web view loads nothing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }
}
