package com.qualadex.android;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.HttpServer;
import com.qualadex.android.sync.SyncContentService;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the start: runs the server stand-in and points the app at
 * it, hands the store's binder to the app, runs the syncs the app requests through the sync
 * services of the manifest, and follows the activities the app starts.
 */
public final class AppHost {

    private static final String AUTHORITY = "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider";

    public static ServerStandIn server;

    public static Activity current;

    /** The task's activities, the one shown last. */
    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    /** For each activity started for a result: the activity that started it and the intent. */
    private static final Map<Activity, Object[]> CALLERS = new HashMap<>();

    private AppHost() {
    }

    /** Starts the server once per run and points the app and the store at it. */
    public static void prepare() throws Exception {
        if (server == null) {
            server = new ServerStandIn(0);
            server.start();
        }
        App app = (App) RuntimeEnvironment.getApplication();
        // The system grants the normal permissions the manifest asks for at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getBaseUrl()).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    /** Launches the manifest's launcher activity as the host would and waits for the screen it reaches. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This run's activities end; those of an earlier test's application are only dropped.
        for (ActivityController<? extends Activity> controller : STACK) {
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                end(controller);
            }
        }
        STACK.clear();
        CALLERS.clear();
        start(intent);
        return settle();
    }

    /**
     * Starts the activity for the intent over the task's top one, as the host does: that one
     * pauses, the new one is created and resumed, then the one below stops.
     */
    public static Activity start(Intent intent) throws Exception {
        return start(intent, null);
    }

    /** As start(intent), for a result that goes to the caller when one is given. */
    private static Activity start(Intent intent, Activity caller) throws Exception {
        ActivityController<? extends Activity> below = STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        if (below != null && !below.get().isResumed()) {
            below = null;
        }
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        if (caller != null) {
            shadowOf(started.get()).setCallingActivity(caller.getComponentName());
        }
        started.setup();
        if (below != null) {
            below.stop();
        }
        STACK.add(started);
        current = started.get();
        return current;
    }

    /** Runs the main looper, pending syncs and started activities until the app is idle. */
    public static Activity settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            boolean busy = idle();
            busy |= runPendingSyncs();
            busy |= follow();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2500) {
                break;
            }
            Thread.sleep(50);
        }
        return current;
    }

    private static boolean idle() {
        boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /**
     * Starts the activity that the current one started, and ends the finished ones as the host
     * would: a finished activity's result goes to the one that started it for a result, and when
     * the top one finishes, the one below it resumes.
     */
    private static boolean follow() throws Exception {
        boolean changed = false;
        Activity parent = current;
        ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
        Intent next = shadowOf(parent).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : STACK) {
                    controller.get().finish();
                }
            }
            Activity started = start(next, forResult != null ? parent : null);
            if (forResult != null) {
                CALLERS.put(started, new Object[]{parent, forResult.intent});
            }
            changed = true;
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(STACK)) {
            Activity activity = controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean top = controller == STACK.get(STACK.size() - 1);
                STACK.remove(controller);
                if (activity.isResumed()) {
                    controller.pause();
                }
                Object[] caller = CALLERS.remove(activity);
                if (caller != null && find((Activity) caller[0]) != null) {
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (top && !STACK.isEmpty() && !STACK.get(STACK.size() - 1).get().isResumed()) {
                    STACK.get(STACK.size() - 1).restart().resume();
                }
                end(controller);
                changed = true;
            }
        }
        if (!STACK.isEmpty()) {
            current = STACK.get(STACK.size() - 1).get();
        }
        return changed;
    }

    /** Pauses, stops and destroys the activity, as far as it has not gone yet. */
    private static void end(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) {
            controller.pause();
        }
        if (!controller.get().isDestroyed()) {
            controller.stop().destroy();
        }
    }

    private static ActivityController<? extends Activity> find(Activity activity) {
        for (ActivityController<? extends Activity> controller : STACK) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Runs each requested sync through the sync service the manifest declares for its account. */
    public static boolean runPendingSyncs() throws Exception {
        boolean ran = false;
        Account[] accounts = {SyncUtils.getContentAccount(), SyncUtils.getUserAccount()};
        Class<?>[] services = {SyncContentService.class, SyncUserService.class};
        for (int i = 0; i < accounts.length; i++) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(accounts[i], AUTHORITY, true);
            if (status.syncRequests > 0) {
                status.syncRequests = 0;
                Bundle extras = status.syncExtras == null ? new Bundle() : status.syncExtras;
                sync(services[i].asSubclass(android.app.Service.class), accounts[i], extras);
                ran = true;
            }
        }
        return ran;
    }

    private static void sync(Class<? extends android.app.Service> serviceClass, Account account, Bundle extras) throws Exception {
        android.app.Service service = Robolectric.setupService(serviceClass);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch done = new CountDownLatch(1);
        // The sync manager is the system: adapters take sync requests only from it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, AUTHORITY, account, extras);
        ShadowBinder.reset();
        long end = System.currentTimeMillis() + 60000;
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the view with this id on the current screen and waits for the app. */
    public static Activity click(int id) throws Exception {
        current.findViewById(id).performClick();
        return settle();
    }

    /** Types into the view with this id on the current screen. */
    public static void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    /** Signs up from the welcome page of a fresh start, as a user would, and waits for Home. */
    public static Activity signUp(String email, String password) throws Exception {
        prepare();
        launch();
        click(R.id.user_account_action);
        type(R.id.user_account_first_name, "Sam");
        type(R.id.user_account_email, email);
        type(R.id.user_account_password, password);
        return click(R.id.user_account_action);
    }

    /** The visible text of the current screen, one view a line. */
    public static String visibleText() {
        StringBuilder text = new StringBuilder();
        collect(current.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Adds the text of each shown view under this one, one view a line. */
    static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Points the app until closed at a server that answers every request with a page in place of
     * the API's JSON, as a proxy's error page does.
     */
    public static AutoCloseable unreadableAnswers() throws Exception {
        prepare();
        final HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Service busy</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit().putString("server_url", "http://127.0.0.1:" + page.getAddress().getPort()).commit();
        return () -> {
            page.stop(0);
            settings.edit().putString("server_url", server.getBaseUrl()).commit();
        };
    }

    private static final List<String> OPENED_URLS = Collections.synchronizedList(new ArrayList<String>());

    /** Empties and returns the list of the URLs the app opens from now on, as its proxy selector sees them. */
    public static List<String> openedUrls() {
        if (!(ProxySelector.getDefault() instanceof UrlRecorder)) {
            ProxySelector.setDefault(new UrlRecorder(ProxySelector.getDefault()));
        }
        OPENED_URLS.clear();
        return OPENED_URLS;
    }

    private static final class UrlRecorder extends ProxySelector {
        private final ProxySelector selector;

        UrlRecorder(ProxySelector selector) {
            this.selector = selector;
        }

        @Override
        public List<Proxy> select(URI uri) {
            OPENED_URLS.add(uri.toString());
            return selector.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            selector.connectFailed(uri, address, e);
        }
    }
}
