package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host helpers for the account tests: what a user does on the account and profile screens, what
 * another device of the same user sends the server, and clearing the app's data.
 */
public final class AccountHost {

    private AccountHost() {
    }

    /** Registers an account on the server, as a sign-up from another device would. */
    public static void register(String email, String password) throws Exception {
        AppHost.prepare();
        request("POST", "/api/v3/registrations", null, "{\"user\":{\"first_name\":\"Sam\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\",\"password_confirmation\":\"" + password + "\"}}");
    }

    /** The records the server keeps for the user under this path, e.g. flashcard_states. */
    public static String serverRecords(UserAsset user, String path) throws Exception {
        return request("GET", "/api/v3/" + path, user, null).get("records").toString();
    }

    private static JsonObject request(String method, String path, UserAsset user, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (user != null) {
            connection.setRequestProperty("X-User-Email", user.getEmail());
            connection.setRequestProperty("X-User-Token", user.getAuthenticationToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 300) {
                throw new IllegalStateException(method + " " + path + " -> " + status + " " + reply);
            }
            return JsonParser.parseString(reply).getAsJsonObject();
        }
    }

    /** Signs in from the welcome page of a fresh start, as a user would, and waits. */
    public static Activity signIn(String email, String password) throws Exception {
        AppHost.prepare();
        AppHost.launch();
        AppHost.click(R.id.user_account_option_one);
        return submitSignIn(email, password);
    }

    /** Fills in the sign-in screen and taps its button. */
    public static Activity submitSignIn(String email, String password) throws Exception {
        AppHost.type(R.id.user_account_email, email);
        AppHost.type(R.id.user_account_password, password);
        return AppHost.click(R.id.user_account_action);
    }

    /** The signed-in user as the app stores it. */
    public static UserAsset user() {
        Context app = RuntimeEnvironment.getApplication();
        return AssetHelper.loadUser(app, UserHelper.getActiveUser(app));
    }

    /** Opens the profile from the app bar of the current screen. */
    public static Activity openProfile() throws Exception {
        shadowOf(AppHost.current).clickMenuItem(R.id.user_account);
        return AppHost.settle();
    }

    /** Taps the view showing this text (a list row through its list). */
    public static Activity clickText(String text) throws Exception {
        View view = find(AppHost.current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" in:\n" + AppHost.visibleText());
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return AppHost.settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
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

    /** The message of the dialog on screen. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
    }

    /** Taps the dialog's positive button. */
    public static Activity confirmDialog() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.settle();
    }

    /** Waits, running the main looper, until the condition holds (work the app does in the background). */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clears the app's data, as the system's "clear data" would: the database and the settings. */
    public static void clearAppData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        File[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs) {
            app.getSharedPreferences(file.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
    }
}
