package com.qualadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's part for the study tests: finds what the screen shows by its text or id, on the
 * current screen or in a dialog over it, and taps, types, swipes and presses Back the way a finger
 * would; also the device's part that AppHost leaves out (drawing frames, a share target).
 */
public final class StudyHost {

    /** The activity intent that the last tap started at once, or null; the host follows it after. */
    public static Intent started;

    private StudyHost() {
    }

    /** Another app on the device that takes shared images, as a share target. */
    public static class ShareTarget extends Activity {
    }

    /**
     * Signs up a new user, who owns the free tier, and waits for Home. With an order id above 0
     * the server then gives the account a paid receipt for that order and the app is started
     * again, so that the user sync of the start brings the receipt.
     */
    public static void signUp(String email, int paidOrderId) throws Exception {
        AppHost.signUp(email, "secret1");
        if (paidOrderId > 0) {
            AppHost.server.addReceipt(email, "{\"purchase_order_id\":" + paidOrderId
                    + ",\"platform\":\"play\",\"payment_method\":\"store\",\"purchased_price\":4.99,\"purchased_currency\":\"USD\"}");
            AppHost.launch();
        }
    }

    /** Installs the share target, so that the app's share action lists it. */
    public static void installShareTarget() {
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), ShareTarget.class);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Opens the share menu item's list of targets, as its menu does, and picks the first. */
    public static void share(int menuItemId) throws Exception {
        MenuItem item = ((Toolbar) AppHost.current.findViewById(R.id.toolbar)).getMenu().findItem(menuItemId);
        // Only an enabled item can be chosen.
        assertTrue(item.isEnabled());
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        SubMenu targets = item.getSubMenu();
        provider.onPrepareSubMenu(targets);
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        settle();
    }

    /** Taps the toolbar's menu item with this id. */
    public static void menu(int id) throws Exception {
        ((Toolbar) AppHost.current.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** The windows the user sees, the topmost first: shown dialogs, then the current activity. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(AppHost.current.getWindow().getDecorView());
        return roots;
    }

    /** The text the windows show, the topmost first, one view a line (web pages as plain text). */
    public static String text() {
        StringBuilder text = new StringBuilder();
        for (View root : windows()) {
            collect(root, text);
            text.append("--\n");
        }
        return text.toString();
    }

    /** The shown text view with exactly this text, in the topmost window that has one, or null. */
    public static TextView find(String text) {
        for (View root : windows()) {
            List<TextView> views = new ArrayList<>();
            findAll(root, text, views);
            if (!views.isEmpty()) {
                return views.get(0);
            }
        }
        return null;
    }

    /** The shown view with this id, in the topmost window that has one. */
    public static View view(int id) {
        for (View root : windows()) {
            View view = view(root, id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("Nothing on screen has id " + id + " on " + AppHost.current + ":\n" + text());
    }

    /** Whether a view with this id shows on screen. */
    public static boolean shows(int id) {
        for (View root : windows()) {
            if (view(root, id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the shown view with this text (its row or button; the first that takes a tap when a
     * title shows the same text) and waits for the app.
     */
    public static void tap(String text) throws Exception {
        for (View root : windows()) {
            List<TextView> views = new ArrayList<>();
            findAll(root, text, views);
            for (TextView view : views) {
                if (tapTarget(view) != null) {
                    tap(view);
                    return;
                }
            }
        }
        throw new AssertionError("Nothing shows \"" + text + "\" to tap on " + AppHost.current + ":\n" + text());
    }

    /** Taps the shown view with this id. */
    public static void tap(int id) throws Exception {
        tap(view(id));
    }

    /** Taps the view, or the nearest ancestor that takes taps (a list row or a button). */
    public static void tap(View view) throws Exception {
        View target = tapTarget(view);
        if (target == null) {
            throw new AssertionError("Nothing takes a tap at " + view);
        }
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        started = shadowOf(AppHost.current).peekNextStartedActivity();
        settle();
    }

    /** Types into the shown text field with this id. */
    public static void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** Swipes across the shown pager, to the next page when ahead, else to the previous one. */
    public static void swipe(boolean ahead) throws Exception {
        View pager = view(R.id.view_pager);
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * (ahead ? 0.9f : 0.1f);
        float to = pager.getWidth() * (ahead ? 0.1f : 0.9f);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    /** Presses Back, which goes to a dialog shown over the screen first, and waits for the app. */
    public static void back() throws Exception {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        if (top != null) {
            top.onBackPressed();
        } else {
            AppHost.current.onBackPressed();
        }
        settle();
    }

    /**
     * Lets the app's time pass and draws the windows, as the display would, so that animations
     * and a pager's scrolling end; then waits for the app.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (View root : windows()) {
                root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        Bitmap.Config.ARGB_8888)));
            }
        }
        AppHost.settle();
    }

    /** The provider's rows at this URI (for the signed-in account) that match the selection. */
    public static List<ContentValues> rows(Uri uri, String selection, String... selectionArgs) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The id of the status with this name in the provider's status table at this URI. */
    public static int statusId(Uri statuses, String name) {
        return rows(statuses, "name=?", name).get(0).getAsInteger("id");
    }

    /** The view itself or its nearest ancestor that is a list row or has a click listener. */
    private static View tapTarget(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.getParent() instanceof AdapterView || (target.isClickable() && target.hasOnClickListeners())) {
                return target;
            }
        }
        return null;
    }

    private static View view(View view, int id) {
        if (!onScreen(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = view(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void findAll(View view, String text, List<TextView> found) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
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

    /**
     * Shown and at least partly inside the window (a pager's neighbouring pages are not). A web
     * view, and what wraps it, has no size here since nothing renders its page: for a view
     * without size its place in the window counts.
     */
    private static boolean onScreen(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int[] place = new int[2];
            view.getLocationInWindow(place);
            View root = view.getRootView();
            return place[0] >= 0 && place[0] < root.getWidth() && place[1] >= 0 && place[1] < root.getHeight();
        }
        return view.getGlobalVisibleRect(new Rect());
    }
}
