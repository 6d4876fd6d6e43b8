package com.qualadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qualadex.android.provider.DatabaseContract;

import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host helpers for the purchase tests: content product vars given by a test, the store's answer
 * to a buy flow, taps on rows and tiles by their text, and the receipts the provider keeps.
 */
public final class PurchasesHost {

    private PurchasesHost() {
    }

    /**
     * Publishes product vars (key, value, key, value…) on the server stand-in until closed, when
     * the values they had come back.
     */
    public static AutoCloseable productVars(String... keysAndValues) throws Exception {
        AppHost.prepare();
        final Map<String, String> previous = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            previous.put(keysAndValues[i], AppHost.server.setProductVar(keysAndValues[i], keysAndValues[i + 1]));
        }
        return () -> previous.forEach(AppHost.server::setProductVar);
    }

    /**
     * Gives the activity the answer of the buy flow it started last, as the store does once the
     * user has paid (the stand-in's buy intent carries the finished purchase).
     */
    public static Activity answerBuyFlow(Activity activity) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, answer);
        return AppHost.settle();
    }

    /** The buy button on the upgrade page of this tier. */
    public static TextView buyButton(String tier) {
        ArrayList<View> views = new ArrayList<>();
        AppHost.current.getWindow().getDecorView().findViewsWithText(views, tier, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            if (view.findViewById(R.id.buy_button) != null) {
                return (TextView) view.findViewById(R.id.buy_button);
            }
        }
        throw new AssertionError("No page for " + tier);
    }

    /** The shown view whose text is this one, on the current screen. */
    public static TextView shownText(String text) {
        ArrayList<View> views = new ArrayList<>();
        AppHost.current.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Taps the list row or tile that shows this text, as a user would, and waits for the app. */
    public static Activity tap(String text) throws Exception {
        View view = shownText(text);
        if (view == null) {
            throw new AssertionError("Not shown: " + text + "\n" + AppHost.visibleText());
        }
        while (!view.hasOnClickListeners()) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return AppHost.settle();
            }
            view = parent;
        }
        view.performClick();
        return AppHost.settle();
    }

    /**
     * The lock, the view with this id, of the row or tile that shows this text (R.id.img_lock on
     * a Home tile, R.id.btn_pro on a category row).
     */
    public static View lock(String text, int lockId) {
        View view = shownText(text);
        if (view == null) {
            throw new AssertionError("Not shown: " + text + "\n" + AppHost.visibleText());
        }
        while (view.findViewById(lockId) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(lockId);
    }

    public static boolean locked(String text, int lockId) {
        return lock(text, lockId).getVisibility() == View.VISIBLE;
    }

    /** Leaves the current screen as the back key does; the screen below resumes. */
    public static Activity back() throws Exception {
        AppHost.current.finish();
        return AppHost.settle();
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown in the dialog on screen, one view a line; empty when there is none. */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        if (dialog() != null) {
            AppHost.collect(dialog().getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** The purchase receipt rows the provider keeps, oldest first. */
    public static List<ContentValues> receipts() {
        List<ContentValues> rows = new ArrayList<>();
        Cursor cursor = AppHost.current.getContentResolver().query(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                null, null, null, "_id");
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The receipt rows of one purchase order. */
    public static List<ContentValues> receipts(int purchaseOrderId) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : receipts()) {
            if (row.getAsInteger("purchase_order_id") == purchaseOrderId) {
                rows.add(row);
            }
        }
        return rows;
    }
}
