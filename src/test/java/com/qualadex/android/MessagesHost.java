package com.qualadex.android;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.GcmIntentService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.analytics.Analytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the push-message tests: a new process for each app start (the JVM keeps the
 * push SDK's statics across the applications Robolectric makes), sending the app to the
 * background and back as the user would, and delivering a push as GCM would.
 */
public final class MessagesHost {

    /** Activities started and not stopped, oldest first. */
    private static final List<Activity> STARTED = new ArrayList<>();

    private MessagesHost() {
    }

    /**
     * The app as a new process starts it: the push SDK's statics are fresh, as they are in a new
     * process, and the started activities are followed.
     */
    public static class FreshApp extends App {
        @Override
        public void onCreate() {
            clearProcess();
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    STARTED.add(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    STARTED.remove(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            super.onCreate();
        }
    }

    /** Ends the process as the system would: the SDK's engine stops and its statics go. */
    private static void clearProcess() {
        try {
            ReflectionHelpers.callStaticMethod(Carnival.class, "stopEngine");
            ReflectionHelpers.setStaticField(Class.forName("com.belmenia.sdk.GCMHelper"), "gcmProjectId", null);
            ReflectionHelpers.setStaticField(Class.forName("com.belmenia.sdk.Message"), "unreadMessageCount", 0);
            ReflectionHelpers.setStaticField(Class.forName("com.belmenia.sdk.RequestRunnable"), "apiClient", null);
            ReflectionHelpers.setStaticField(Analytics.class, "sInstance", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        STARTED.clear();
    }

    /**
     * Restarts the app in a new process with its data kept: the app goes to the background, its
     * process ends, the application starts the SDK again and the launcher activity is started.
     */
    public static Activity restart() throws Exception {
        toBackground();
        clearProcess();
        Analytics.getInstance().initialize(RuntimeEnvironment.getApplication());
        return AppHost.launch();
    }

    /** The user leaves the app: every started activity pauses and stops. */
    public static void toBackground() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : new ArrayList<>(STARTED)) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        AppHost.settle();
    }

    /** The user comes back to the app: the activity on top starts and resumes. */
    public static Activity toFront() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(AppHost.current);
        instrumentation.callActivityOnStart(AppHost.current);
        instrumentation.callActivityOnResume(AppHost.current);
        return AppHost.settle();
    }

    /** Lets this much time pass on the main thread (timeouts, animations), then waits for the app. */
    public static Activity wait(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        return AppHost.settle();
    }

    /** The drawable of Home's inbox icon. */
    public static int inboxIcon(Activity home) {
        MenuItem inbox = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_inbox);
        return shadowOf(inbox.getIcon()).getCreatedFromResId();
    }

    /** Taps Home's inbox icon and waits for the inbox. */
    public static Activity openInbox(Activity home) throws Exception {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_inbox, 0);
        return AppHost.settle();
    }

    /** The id of the app's device on the server, as the SDK knows it. */
    public static String deviceId() throws Exception {
        final AtomicReference<String> id = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        Carnival.getDeviceId(new Carnival.CarnivalHandler<String>() {
            @Override
            public void onSuccess(String deviceId) {
                id.set(deviceId);
                done.countDown();
            }

            @Override
            public void onFailure(Error error) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return id.get();
    }

    /** The device as the server keeps it (the members of its "device" object). */
    public static JsonObject device(String deviceId) {
        return JsonParser.parseString(AppHost.server.getDevice(deviceId)).getAsJsonObject().getAsJsonObject("device");
    }

    /**
     * The user taps the notification: the host starts the top of its task stack (the activities
     * below it are made only when the user goes back to them).
     */
    public static Activity tap(Notification notification) throws Exception {
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent top = stack[stack.length - 1];
        Activity activity = Robolectric.buildActivity(Class.forName(top.getComponent().getClassName())
                .asSubclass(Activity.class), top).setup().get();
        AppHost.settle();
        return activity;
    }

    /**
     * Delivers a push as GCM does: the listener service gets it off the main thread, from the
     * sender id the server names.
     */
    public static void push(Bundle data) throws Exception {
        final GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        Thread gcm = new Thread(() -> service.onMessageReceived("100000000001", data));
        gcm.start();
        while (gcm.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            gcm.join(20);
        }
        AppHost.settle();
    }
}
