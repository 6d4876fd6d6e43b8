package com.qualadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user's taps for the study-aid tests: finds shown text on the screen (an open dialog first,
 * then the activity, leaving out the toolbar and pages scrolled off screen) and taps it or the
 * list row or clickable view that holds it.
 */
public final class StudyAidsHost {

    /** The app's time a tap takes, animations included. */
    private static final int TAP_TIME = 1000;

    private StudyAidsHost() {
    }

    /** Signs up from the app's start and waits for Home. */
    public static Activity signUp(String email) throws Exception {
        return AppHost.signUp(email, "secret1");
    }

    /**
     * Signs up, gives the account a store receipt for the purchase order on the server, and starts
     * the app again as the signed-in user, whose user sync brings the receipt: Home.
     */
    public static Activity signUpPaid(String email, int purchaseOrderId) throws Exception {
        signUp(email);
        AppHost.server.addReceipt(email, "{\"purchase_order_id\":" + purchaseOrderId + ",\"platform\":\"play\"}");
        return AppHost.launch();
    }

    /**
     * Taps the shown text and waits for the app, following any screen it opens, with time for its
     * animations (a page scrolling in) to end.
     */
    public static Activity tap(String text) throws Exception {
        click(find(text));
        return pass(TAP_TIME);
    }

    /**
     * Taps the shown text and returns the intent it sends out of the app (e-mail, player, browser),
     * before the host would take it.
     */
    public static Intent tapForIntent(String text) {
        click(find(text));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the app's activity for this intent as the host does for a link the user opens, and
     * waits for the app.
     */
    public static Activity launch(Intent intent) throws Exception {
        AppHost.start(intent);
        return pass(TAP_TIME);
    }

    /**
     * From Home, opens the practice questions of this topic of General Pathology, answers the
     * first one correctly and tags it with this label ("Know", ...).
     */
    public static Activity practiceOne(String topic, String tag) throws Exception {
        tap("Practice Questions");
        tap("General Pathology");
        tap(topic);
        answerCorrectly();
        return tap(tag);
    }

    /** Taps the shown view with this id and waits for the app. */
    public static Activity tapId(int id) throws Exception {
        click(shown(id));
        return pass(TAP_TIME);
    }

    /** Picks the option in the current screen's menu and waits for the app. */
    public static Activity menu(int id) throws Exception {
        shadowOf(AppHost.current).clickMenuItem(id);
        return AppHost.settle();
    }

    /** Picks the option in the current screen's menu and returns the intent it sends out of the app. */
    public static Intent menuForIntent(int id) {
        shadowOf(AppHost.current).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * On a practice question's front, picks every correct answer (the rows marked "1::" for
     * assistive technology), scrolling down to each, and turns the card over.
     */
    public static Activity answerCorrectly() throws Exception {
        ArrayList<View> answers = new ArrayList<>();
        root().findViewsWithText(answers, "1::", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View answer : answers) {
            // The question of card 1 is described "1::" too; only answer rows are picked.
            if (answer.isShown() && answer.getId() != R.id.question_container
                    && answer.getContentDescription().toString().startsWith("1::")) {
                // A user scrolls down to an answer below the fold; pages beside this one stay out of sight.
                answer.requestRectangleOnScreen(new Rect(0, 0, answer.getWidth(), answer.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                if (onScreen(answer)) {
                    answer.performClick();
                }
            }
        }
        return tapId(R.id.lbl_flip);
    }

    /** The view with this id on the screen (an open dialog, or the page in sight). */
    public static View shown(int id) {
        View view = findId(root(), id);
        if (view == null) {
            throw new AssertionError("No view " + AppHost.current.getResources().getResourceEntryName(id) + " shown:\n" + shownText());
        }
        return view;
    }

    /** Lets this much of the app's time pass (delayed tips, animations) and waits for the app. */
    public static Activity pass(int millis) throws Exception {
        // What the app loads in the background first arrives (a pager's pages), then time passes.
        AppHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The host draws the screen as time passes; drawing is what moves scrolling views on.
        for (int i = 0; i < 2; i++) {
            View screen = AppHost.current.getWindow().getDecorView();
            if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AppHost.settle();
    }

    /** The dialog on top of the screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown text of the screen, one view a line: an open dialog's, or else the activity's. */
    public static String shownText() {
        StringBuilder text = new StringBuilder();
        collect(root(), text);
        return text.toString();
    }

    /** Fails unless the screen shows this text, scrolling the lists down to it as a user would. */
    public static void assertShown(String text) {
        while (!shownText().contains(text)) {
            if (!scrollDown(root())) {
                throw new AssertionError("No \"" + text + "\" on " + AppHost.current + ":\n" + shownText());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown view with exactly this text, scrolling the lists down to it as a user would. */
    public static View find(String text) {
        View view = find(root(), text);
        while (view == null && scrollDown(root())) {
            shadowOf(Looper.getMainLooper()).idle();
            view = find(root(), text);
        }
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + AppHost.current + ":\n" + shownText());
        }
        return view;
    }

    private static View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : AppHost.current.getWindow().getDecorView();
    }

    private static void click(View view) {
        View row = view;
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            row = parent;
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Shown and in sight; a view of no size (a web view the host does not draw) goes by its parent. */
    private static boolean onScreen(View view) {
        if (!view.isShown()) {
            return false;
        }
        return view.getWidth() == 0 || view.getHeight() == 0 || view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, String text) {
        if (!onScreen(view) || view instanceof Toolbar) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the first list in sight that can go further down by half its height. */
    private static boolean scrollDown(View view) {
        if (!onScreen(view)) {
            return false;
        }
        if (view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View findId(View view, int id) {
        if (!onScreen(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            text.append(Jsoup.parse(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).text()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
