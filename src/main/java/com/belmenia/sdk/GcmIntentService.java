package com.belmenia.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service handles the receiving of push notifications for Carnival.
 * For message pushes carrying a message ID, the service broadcasts
 * {@link Global#CARNIVAL_MESSAGE_RECEIVED} with that ID.
 */
public final class GcmIntentService extends GcmListenerService {

    /**
     * Notification IDs are the hashCode of the "_nid" string. Pushes without "_nid" all use
     * "123".hashCode() = 48690, so each such push replaces the previous one on screen.
     */
    private static final String DEFAULT_NOTIFICATION_ID = "123";

    private static final String TAG = GcmIntentService.class.getSimpleName();

    private static NotificationConfig notificationConfig;

    /**
     * This method receives Carnival message data and establishes a system notification.
     *
     * @param from The originating ID for the message.
     * @param data The data Carnival returned.
     *             A "_u" entry marks a link push, "_nid" holds the notification ID.
     */
    @Override
    public final void onMessageReceived(String from, Bundle data) {
        // An empty bundle posts nothing and sends no broadcast.
        if (!data.isEmpty()) {
            // A "_u" entry takes precedence. Link pushes never reach the message listener and
            // never send the message-received broadcast.
            if (data.containsKey("_u")) {
                publishUrlLinkNotification(data);
            } else {
                // Extract the message ID from the extended message info and send a broadcast of it.
                String mid = getMidFromPayload(data);
                // The ID is read before the listener runs. The broadcast goes out afterwards, even
                // when the listener suppressed the notification. No Message object is available on
                // this path, so null is passed.
                onMessageReceived(data, null);
                if (mid != null) {
                    Intent i = new Intent(Global.CARNIVAL_MESSAGE_RECEIVED);
                    i.putExtra("com.belmenia.sdk.MESSAGE_ID", mid);
                    sendBroadcast(i);
                }
            }
        }
    }

    /**
     * Extracts and returns the message ID from the "_st" field of the GCM payload.
     *
     * @param bundle The {@link Bundle} containing the message.
     * @return the message ID from the "_st" field of the GCM payload.
     */
    private String getMidFromPayload(Bundle bundle) {
        String stringPayload = bundle.getString("_st");
        String mid = null;
        if (!TextUtils.isEmpty(stringPayload)) {
            try {
                JSONObject stPayload = new JSONObject(stringPayload);
                // isNull covers both a missing "mid" and a JSON null. Either way mid stays null
                // and no broadcast is sent. Malformed JSON in "_st" also leaves mid null.
                if (!stPayload.isNull("mid")) {
                    mid = stPayload.getString("mid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mid;
    }

    /**
     * Passes the message to the configured {@link CarnivalMessageListener}, if any, and
     * publishes a notification unless the listener handled it.
     * @param messageData Contents of push message.
     * @param message {@link Message} object containing data of this push.
     */
    private void onMessageReceived(@NonNull Bundle messageData, @Nullable Message message) {

        //Instantiate CarnivalMessageListener
        CarnivalMessageListener messageListener = null;
        // A new listener is built for every push through its public no-argument constructor, so no
        // listener state survives between pushes. If construction fails, the failure is only
        // logged and the default notification is published.
        Class<? extends CarnivalMessageListener> messageClass
                = Carnival.getInstance().getMessageReceivedListener();

        if(messageClass != null) {
            try {
                Constructor<? extends CarnivalMessageListener> constructor
                        = messageClass.getConstructor();
                messageListener = constructor.newInstance();
            } catch (Exception e) {
                Carnival.getLogger().e(
                        "Carnival",
                        "Failed to instantiate message listener "
                        + messageClass.getCanonicalName() + ": "
                        + e.getLocalizedMessage()
                );
            }
        }

        if(messageListener != null) {
            boolean messageHandled;

            // The calling thread is locked in the executor only while the listener runs. The
            // finally block unlocks it even if the listener throws.
            long threadId = Thread.currentThread().getId();
            RunnableExecutor executor = Carnival.getInstance().getExecutorQueue();
            if (executor instanceof LockingExecutorService) {
                LockingExecutorService lockingExecutorService = (LockingExecutorService) executor;
                try {
                    lockingExecutorService.lockThread(threadId);
                    messageHandled = messageListener.onMessageReceived(getApplicationContext(),
                            messageData, message);
                } finally {
                    lockingExecutorService.unlockThread(threadId);
                }
            } else {
                messageHandled = messageListener.onMessageReceived(getApplicationContext(),
                        messageData, message);
            }

            // A listener returns true to take over the push. Then no notification is posted.
            if(!messageHandled)
              publishCarnivalMessage(messageData, message);

        } else {
            publishCarnivalMessage(messageData, message);
        }
    }

    /**
     * Creates a typical Notification Center notification for a message push, with a
     * {@link Message} for in-app display.
     *
     * @param bundle Contents of push message
     * @param message {@link Message} object containing data of this push.
     */
    private void publishCarnivalMessage(@NonNull Bundle bundle, @Nullable Message message) {
        // Fetch the notification ID, or use a default one.
        int notId = bundle.getString(Global.EXTRA_NOTIFICATION_ID,
                DEFAULT_NOTIFICATION_ID).hashCode();

        CarnivalNotificationExtender notificationExtender = new CarnivalNotificationExtender(
                getApplicationContext());
        notificationExtender.setMessage(message);

        // Pass the extras along to the Extender and Builder, where the Data will be extracted
        // as needed.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseContext());
        // Extras must be added before extend(). NotificationCompat.Builder.extend() calls the
        // extender right away, and the extender reads the push data from these extras.
        mBuilder.addExtras(bundle);
        mBuilder.extend(notificationExtender);

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Posting with an ID already on screen replaces that notification rather than adding one.
        mNotificationManager.notify(notId, mBuilder.build());

    }

    /**
     * Publishes a notification for a link push, which opens the URL in "_u" when tapped.
     * @param bundle Contents of push message
     */
    private void publishUrlLinkNotification(@NonNull Bundle bundle) {

        int notificationId = bundle.getString(Global.EXTRA_NOTIFICATION_ID, DEFAULT_NOTIFICATION_ID).hashCode();
        String url = bundle.getString("_u");

        Intent intent = new Intent();
        // The target activity receives every push field as an extra, not only the URL.
        intent.putExtras(bundle);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        CarnivalNotificationExtender notificationExtender = new CarnivalNotificationExtender(
                getApplicationContext());
        // Pass the extras along to the Extender and Builder, where the Data will be extracted
        // as needed.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseContext());
        mBuilder.addExtras(bundle);
        mBuilder.extend(notificationExtender);
        // This is set after extend(), so it overrides any content intent the extender may have
        // set.
        mBuilder.setContentIntent(pendingIntentForLinkPush(intent));

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * @return The notification configuration object used by
     * the {@link com.belmenia.sdk.GcmIntentService}
     */
    @NonNull
    protected static NotificationConfig getNotificationConfig() {
        // The config is created lazily, so this getter never returns null. Passing null to the
        // setter makes the next call build a fresh default.
        if (notificationConfig == null) {
            notificationConfig = new NotificationConfig();
        }
        return notificationConfig;
    }

    /**
     * Sets the notification configuration object.
     *
     * @param notificationConfig the notification configuration object.
     */
    protected static void setNotificationConfig(@Nullable NotificationConfig notificationConfig) {
        GcmIntentService.notificationConfig = notificationConfig;
    }


    @NonNull
    private PendingIntent pendingIntentForLinkPush(@NonNull Intent intent) {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        return buildStack(getApplicationContext(), intent);
    }

    @NonNull
    private PendingIntent buildStack(@NonNull Context context, @NonNull Intent targetIntent) {

        // The launcher activity sits below the link target in the back stack, so Back from the
        // opened URL returns into the app. Without a launch intent, the stack holds only the
        // target.
        Intent defaultIntent = getDefaultIntent(context);

        TaskStackBuilder builder = TaskStackBuilder.create(context);
        if (defaultIntent != null) {
            builder.addNextIntent(defaultIntent);
        }
        builder.addNextIntent(targetIntent);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // with the ones from this push.
        return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    private Intent getDefaultIntent(@NonNull Context context) {

        Intent intent = null;
        try {
            PackageManager pm = context.getPackageManager();

            // A lookup failure for the app's own package is swallowed. The method then returns
            // null and the link opens with no app activity beneath it.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            intent = pm.getLaunchIntentForPackage(info.packageName);
            if (intent != null) {
                // CLEAR_TOP with SINGLE_TOP brings a running launcher activity forward instead of
                // stacking a second instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return intent;
    }

}
