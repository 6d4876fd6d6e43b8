package com.belmenia.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles formatting and display of Push Notifications from Carnival.
 */
public class CarnivalNotificationExtender implements NotificationCompat.Extender {
    private static final String TAG = CarnivalNotificationExtender.class.getSimpleName();

    private static final String EXTRA_KEY_PAYLOAD_MID = "mid";
    private static final String EXTRA_KEY_PAYLOAD = "_st";
    private static final String EXTRA_KEY_PAYLOAD_IMAGE = "image_url";
    private static final String EXTRA_KEY_ALERT = "alert";
    private static final String EXTRA_KEY_BADGE = "badge";
    private static final String EXTRA_KEY_SOUND = "sound";
    private static final String EXTRA_KEY_CATEGORY = "category";

    @NonNull
    CircleTransformation transformation;

    @NonNull
    private Context context;
    @Nullable
    private Message message;

    /**
     * The circle is inset by a 1 pixel margin so the 1 pixel border stays inside the bitmap.
     */
    public CarnivalNotificationExtender(@NonNull final Context context) {
        this.context = context;
        this.transformation = new CircleTransformation(1);
    }

    /**
     * Returns this for chaining. The message is only read when a PendingIntent is built from a raw
     * Intent.
     */
    public CarnivalNotificationExtender setMessage(@Nullable final Message message) {
        this.message = message;
        return this;
    }

    @Override
    @NonNull
    public NotificationCompat.Builder extend(@NonNull final NotificationCompat.Builder builder) {
        final Bundle bundle = builder.getExtras();
        final NotificationConfig config = GcmIntentService.getNotificationConfig();

        // formatBasics must run before formatImage: it sets a BigTextStyle and the config large
        // icon, and a loaded image replaces both.
        formatBasics(builder, config, bundle);
        formatImage(builder, bundle);
        // This must run after formatBasics. In silent or vibrate mode its setDefaults replaces
        // config.defaults, so any default sound is dropped.
        formatAudioConfig(builder, config, bundle);
        formatActionCategories(builder, config, bundle);

        final String mid = getMidFromPayload(bundle);
        if (!TextUtils.isEmpty(mid)) {
            buildMessageContentIntent(builder, config, bundle, mid);
        } else {
            buildDefaultContentIntent(builder, config, bundle);
        }

        return builder;
    }

    /**
     * @param bundle the extras from the notification
     * @return the mid from the "_st" payload, or null if not found
     */
    @Nullable
    private String getMidFromPayload(@NonNull final Bundle bundle) {
        String mid = null;
        // "_st" holds a JSON object serialized as a string. A missing, empty or unparsable value
        // yields null.
        final String data = bundle.getString(EXTRA_KEY_PAYLOAD);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                // isNull is true both for a missing key and for JSON null. getString also returns
                // numeric values as text.
                if (!jsonObject.isNull(EXTRA_KEY_PAYLOAD_MID)) {
                    mid = jsonObject.getString(EXTRA_KEY_PAYLOAD_MID);
                }
            } catch (JSONException e) {
                Carnival.getLogger().e(TAG, "Unable to get MID from '_st' payload: " + data + ".\n" + e.getLocalizedMessage());
            }
        }
        return mid;
    }

    /**
     * @param bundle the extras from the notification
     * @return the image URL from the "_st" payload, or null if not found
     */
    @Nullable
    private String getImageUrlFromPayload(@NonNull final Bundle bundle) {
        String imageUrl = null;
        final String data = bundle.getString(EXTRA_KEY_PAYLOAD);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                if (!jsonObject.isNull(EXTRA_KEY_PAYLOAD_IMAGE)) {
                    imageUrl = jsonObject.getString(EXTRA_KEY_PAYLOAD_IMAGE);
                }
            } catch (JSONException e) {
                Carnival.getLogger().e(TAG, "Unable to get Image URL from '_st' payload: " + data + ".\n" + e.getLocalizedMessage());
            }
        }
        return imageUrl;
    }

    /**
     * Adds an image to the push notifications
     *
     * @param builder the message's NotificationCompat builder instance
     * @param bundle  the extras from the notification
     * @return the builder for building the push notification
     */
    @NonNull
    private NotificationCompat.Builder formatImage(@NonNull final NotificationCompat.Builder builder, @NonNull final Bundle bundle) {
        final String imageUrl = getImageUrlFromPayload(bundle);

        if (!TextUtils.isEmpty(imageUrl)) {
            // This cast throws ClassCastException if "alert" is present but not a String.
            final String alertMessage = (String) bundle.get(EXTRA_KEY_ALERT);
            final String alertTitle = getApplicationName(context);
            // This blocks for up to 5 seconds. On an IO error the task returns null, so no
            // picture style is applied.
            final Bitmap messageImage = fetchImageForMessage(imageUrl);
            if (messageImage != null) {
                // With no stored icon preference the id is 0.
                final int iconId = Carnival.getInstance().getApplicationContext().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE).getInt("com.belmenia.sdk.NotificationIcon", 0);

                final Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                final NotificationCompat.BigPictureStyle largeFormatStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(messageImage)
                        .setBigContentTitle(alertTitle)
                        .setSummaryText(alertMessage)
                        .bigLargeIcon(iconBitmap);

                // The circular crop of the image replaces any large icon set from the config.
                builder.setLargeIcon(transformation.transform(messageImage));
                builder.setStyle(largeFormatStyle);
            }
        }

        return builder;
    }

    /**
     * Populates basic items in the notification, such as title, text, icon, etc.
     *
     * @param builder the message's NotificationCompat builder instance
     * @param config  {@link NotificationConfig} configuration for defaults, appearance, etc.
     * @param bundle  the extras from the notification
     * @return the builder for building the push notification
     */
    @NonNull
    private NotificationCompat.Builder formatBasics(@NonNull final NotificationCompat.Builder builder,
                                                    @NonNull final NotificationConfig config,
                                                    @NonNull final Bundle bundle) {
        final String alertMessage = (String) bundle.get(EXTRA_KEY_ALERT);
        final String alertTitle = getApplicationName(context);

        builder.setAutoCancel(true);
        builder.setContentText(alertMessage);
        builder.setContentTitle(alertTitle);
        builder.setDefaults(config.defaults);
        builder.setVibrate(config.vibrate);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alertMessage));

        // Zero means unset for color, icons and lights, so a fully transparent color of 0 can't be
        // applied.
        if (config.color != 0) {
            builder.setColor(config.color);
        }

        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon);
        } else {
            builder.setSmallIcon(getApplicationIcon(context));
        }

        if (config.largeIcon != 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), config.largeIcon);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }

        final Object badgeData = bundle.get(EXTRA_KEY_BADGE);
        if (badgeData != null) {
            final String badgeNumber = badgeData.toString();
            // The badge may be a string or a number, and toString covers both. A value that is not
            // a decimal int leaves the number unset, and the notification is still built.
            try {
                builder.setNumber(Integer.parseInt(badgeNumber));
            } catch (NumberFormatException ignored) {
            }
        }

        // Lights are set only with a non-zero ARGB. The on and off durations are in milliseconds.
        if (config.lightsArgb != 0) {
            builder.setLights(config.lightsArgb, config.lightsOnMs, config.lightsOffMs);
        }

        return builder;
    }

    /**
     * Formats and creates {@link NotificationCompat.Action} PendingIntents.
     * <p/>
     *
     * @param builder the NotificationCompat builder
     * @param config  config for the NotificationManager {@link android.app.PendingIntent}
     * @param bundle  the extras from the notification
     */
    private void formatActionCategories(@NonNull final NotificationCompat.Builder builder,
                                        @NonNull final NotificationConfig config,
                                        @NonNull final Bundle bundle) {
        // Actions are added only if categories are configured and the payload names one. An
        // unknown category adds nothing.
        if (config.actionCategories.size() > 0 && bundle.containsKey(EXTRA_KEY_CATEGORY)) {
            // When "_nid" is missing, a random UUID is used. All actions of one notification share
            // its hashCode as their request code.
            final String notificationId = bundle.getString("_nid", UUID.randomUUID().toString());
            final String category = bundle.getString(EXTRA_KEY_CATEGORY);
            final List<NotificationConfig.ActionWrapper> actionWrappers = config.actionCategories.get(category);
            if (actionWrappers != null) {
                for (final NotificationConfig.ActionWrapper wrapper : actionWrappers) {
                    try {
                        // A failing action is logged and skipped, and the remaining actions are
                        // still added.
                        builder.addAction(wrapper.getAction(context, notificationId.hashCode(), bundle));
                    } catch (ClassNotFoundException e) {
                        Carnival.getLogger().e("Carnival", "Cannot build PendingIntent for Action \"" + wrapper.title + "\" in category \"" + category + "\":\n" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Carnival.getLogger().e("Carnival", "Cannot build PendingIntent for Action \"" + wrapper.title + "\" in category \"" + category + "\" because the Intent is implicit.\n" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Determines settings to be used for audio for when the Notification plays its notification audio. Additionally, if the user's device is set to
     * SILENT or VIBRATE mode, that behavior will be maintained.
     *
     * @param builder the NotificationCompat builder
     * @param config  config for the NotificationManager {@link android.app.PendingIntent}
     * @param bundle  the extras from the notification
     */
    private void formatAudioConfig(@NonNull final NotificationCompat.Builder builder,
                                   @NonNull final NotificationConfig config,
                                   @NonNull final Bundle bundle) {
        final AudioManager mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Silent and vibrate ringer modes are respected: no sound is set, and only vibrate and
        // lights remain as defaults.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        } else {
            // A sound configured in the app overrides any sound named in the payload.
            if (config.sound != null) {
                builder.setSound(config.sound);
            } else if (bundle.containsKey(EXTRA_KEY_SOUND)) {
                String soundName = bundle.getString(EXTRA_KEY_SOUND, "");
                // Raw resource names carry no extension. For example, "chime.mp3" becomes "chime"
                // and "a.b.wav" becomes "a.b".
                if (soundName.contains(".")) {
                    final int periodIndex = soundName.lastIndexOf('.');
                    soundName = soundName.substring(0, periodIndex);
                }
                // "default" in any case, including "default.caf", keeps the sound from the
                // defaults.
                if (!"default".equalsIgnoreCase(soundName)) {
                    int id = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
                    if (id != 0) {
                        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
                    } else {
                        // A name that is not a raw resource is used as a URI string.
                        builder.setSound(Uri.parse(soundName));
                    }
                }
            }
        }
    }

    /* Content Intents */

    /**
     * Builds a {@link PendingIntent} that leads to the {@link MessageActivity} for a message.
     *
     * @param builder the NotificationCompat builder
     * @param config  config for the NotificationManager {@link android.app.PendingIntent}
     * @param bundle  the extras from the notification
     * @param mid     the ID of the message to create a content intent for
     */
    private void buildMessageContentIntent(@NonNull final NotificationCompat.Builder builder,
                                           @NonNull final NotificationConfig config,
                                           @NonNull final Bundle bundle,
                                           @NonNull final String mid) {
        final PendingIntent deprecatedContentIntent = config.contentIntent;

        // Add the MID to the extras
        bundle.putString("com.belmenia.sdk.MESSAGE_ID", mid);

        // Precedence is raw Intent first, then config's PendingIntent, then a stack ending in
        // MessageActivity.
        if (config.rawContentIntent != null) {
            builder.setContentIntent(buildPendingIntent(context, config.rawContentIntent, bundle));
        } else if (deprecatedContentIntent != null) {
            builder.setContentIntent(deprecatedContentIntent);
        } else {
            final Intent resultIntent = MessageActivity.intentForMessage(context, bundle, mid);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later message whose Intent matches,
            // ignoring extras, updates the extras of the existing PendingIntent.
            builder.setContentIntent(buildStack(context, resultIntent, 0, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Builds a {@link PendingIntent} that leads to the application's launcher {@link Activity}
     *
     * @param builder the NotificationCompat builder
     * @param config  config for the NotificationManager {@link android.app.PendingIntent}
     * @param bundle  the extras from the notification
     */
    private void buildDefaultContentIntent(@NonNull final NotificationCompat.Builder builder,
                                           @NonNull final NotificationConfig config,
                                           @NonNull final Bundle bundle) {
        final PendingIntent defaultContentIntent = config.contentIntent;
        // Same precedence as for messages, except the fallback is the launcher activity.
        if (config.rawContentIntent != null) {
            builder.setContentIntent(buildPendingIntent(context, config.rawContentIntent, bundle));
        } else if (defaultContentIntent != null) {
            builder.setContentIntent(defaultContentIntent);
        } else {
            final Intent contentIntent = getDefaultIntent(context);
            // With no launcher activity, no content intent is set at all.
            if (contentIntent != null) {
                contentIntent.putExtras(bundle);
                builder.setContentIntent(buildPendingIntent(context, contentIntent, bundle));
            }
        }
    }

    /**
     * @param context the application context
     * @return the Intent that launches the application's launcher activity as the main activity
     */
    @Nullable
    private Intent getDefaultIntent(@NonNull final Context context) {
        Intent intent = null;

        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
            if (intent != null) {
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launcher activity
                // forward instead of stacking a new copy.
                intent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e("Carnival", "Unable to get launch intent from Package Info");
        }

        return intent;
    }

    /**
     * Builds a PendingIntent stack that starts on the application's launcher {@link Activity}
     *
     * @param context the application context
     * @return {@link PendingIntent} that starts on the application's launcher {@link Activity}
     */
    @NonNull
    private PendingIntent buildStack(@NonNull final Context context,
                                     @Nullable final Intent intent,
                                     final int requestCode,
                                     @NotificationConfig.Flags final int flags) {
        // The launcher activity goes first so that Back from the target returns into the app.
        // Without a launcher intent the stack holds only the target.
        final Intent defaultIntent = getDefaultIntent(context);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        if (defaultIntent != null) {
            stackBuilder.addNextIntent(defaultIntent);
        }
        return stackBuilder.addNextIntent(intent).getPendingIntent(requestCode, flags);
    }

    /**
     * Allows the use of custom {@link PendingIntent} for clicking on the content of the notification.
     * <p/>
     * A raw content Intent from the {@link NotificationConfig} takes precedence over its content PendingIntent.
     *
     * @param context the application context
     * @param intent  the user-provided, base intent to be used by the created PendingIntent. Required.
     * @param bundle  the notification bundle
     * @return the PendingIntent or null if one could not be built, for whatever reason
     * @throws IllegalArgumentException if the Intent's class is not a Service, Activity, or BroadcastReceiver
     */
    @Nullable
    private PendingIntent buildPendingIntent(@NonNull final Context context,
                                             @NonNull final Intent intent,
                                             @Nullable final Bundle bundle) throws IllegalArgumentException {
        PendingIntent pendingIntent = null;
        Class<?> intentClass = null;

        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        // Time-based request code, used unless the Intent supplies its own
        final int sharedRequestCode = (int) (System.currentTimeMillis() & 0xFFFFFFFL);

        // The caller's Intent can override the default flags and the time-based request code
        // through these extras.
        final int flags = intent.getIntExtra("com.belmenia.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT);
        final int requestCode = intent.getIntExtra("com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE", sharedRequestCode);

        intent.putExtras(bundle);

        // Add the Message data associated with the Push Notification to help identify what triggered the Intent down the line.
        if (message != null) {
            intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
            intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        }

        // An Intent without a component leaves intentClass null, so the method returns null
        // instead of throwing. The caller then sets a null content intent.
        if (intent.getComponent() != null) {

            try {
                final String className = intent.getComponent().getClassName();
                // If the class can't be loaded, the launcher activity is used instead. The given
                // intent, its extras and its flags are not used in that case.
                intentClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                final String className = intent.getComponent().getClassName();
                final Intent defaultIntent = getDefaultIntent(context);
                pendingIntent = PendingIntent.getActivity(context, requestCode, defaultIntent, flags);
                Carnival.getLogger().e("Carnival", "Failed to find class \"" + className + "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + defaultIntent);
            }

        }

        if (intentClass != null) {
            // Both activity branches build a back stack, so checking MessageActivity before
            // Activity does not change the result.
            if (MessageActivity.class.isAssignableFrom(intentClass)) {
                // If it's the MessageActivity, we want to build a stack
                pendingIntent = buildStack(context, intent, requestCode, flags);
            } else if (Service.class.isAssignableFrom(intentClass)) {
                // If it's a Service...
                pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
            } else if (Activity.class.isAssignableFrom(intentClass)) {
                pendingIntent = buildStack(context, intent, requestCode, flags);
            } else if (BroadcastReceiver.class.isAssignableFrom(intentClass)) {
                // If the Intent is a custom broadcast receiver
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            } else {
                // The content-intent paths don't catch this, so it propagates out of extend.
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }

        return pendingIntent;
    }

    /**
     * retrieves the application name
     *
     * @param context any context
     * @return the application name as string
     */
    @NonNull
    private String getApplicationName(@NonNull final Context context) {
        // Stays empty if the package lookup fails, which leaves an empty title.
        String applicationName = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            applicationName = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            // App, being used to retrieve the name must be installed.
        }
        return applicationName;
    }

    /**
     * Retrieves the application icon. If not found, it will return a warning icon.
     *
     * @param context any context
     * @return the resource id of the available icon or a generic warning icon
     */
    private int getApplicationIcon(@NonNull final Context context) {
        int iconId = 0;
        final String packageName = context.getPackageName();
        final PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            iconId = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            Carnival.getLogger().e("Carnival", "Unable to get application icon for notification: " + e.getLocalizedMessage());
        }

        // Apparently, still unable to find an icon.  Bail
        if (iconId == 0) {
            // A warning sign might not be the most elegant/branded choice, but it should be acceptable
            iconId = android.R.drawable.stat_sys_warning;
        }

        return iconId;
    }

    @Nullable
    private Bitmap fetchImageForMessage(@NonNull String imageUrl) {
        Bitmap messageImage = null;
        final URL url;

        // Attempt to create a URL
        try {
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            Carnival.getLogger().e("Carnival", "Malformed image URL in Push Payload: " + e.getLocalizedMessage());
            return null;
        }

        // Execute the image loading within an AsyncTask to not block the Main Thread
        AsyncTask<URL, Void, Bitmap> imageLoadTask = new AsyncTask<URL, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(URL... params) {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    final URL url = params[0];
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    // decodeStream gives null for data it cannot decode, and that null skips the
                    // picture style.
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (IOException e) {
                    Carnival.getLogger().e("Carnival", "IO Error loading Message image:" + e.getLocalizedMessage());
                    // Something is wrong with this Bitmap. Return null so no picture style is set.
                    bitmap = null;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return bitmap;
            }
        }.execute(url);

        // Attempt to get a response from the task. We're willing to wait up to 5 seconds.

        try {
            // A timeout, interruption or task failure leaves the result null, so no picture style
            // is set. The task itself is not cancelled and may finish later.
            messageImage = imageLoadTask.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Carnival.getLogger().e("Carnival", "Failed to wait for Message Image in GcmIntentService: " + e.getMessage());
        }
        return messageImage;
    }

    /**
     * Crops to a square of the shorter side and draws it as a circle. The shader is unscaled and
     * anchored at the origin, so a 400x300 source gives a 300x300 output showing the top-left
     * 300x300 pixels, clipped to a circle inset by the margin.
     */
    private class CircleTransformation {
        private final int margin;

        public CircleTransformation(int margin) {
            this.margin = margin;
        }

        @NonNull
        public Bitmap transform(@NonNull final Bitmap source) {
            final int shortestSide = getShortestSide(source);
            final Paint imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);

            final Bitmap output = Bitmap.createBitmap(shortestSide, shortestSide, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            // A corner radius as large as the side is clamped to half of it, which turns the
            // rounded rect into a circle.
            canvas.drawRoundRect(new RectF(margin, margin, shortestSide - margin, shortestSide - margin), shortestSide, shortestSide, imagePaint);

            final Paint borderPaint = new Paint();
            // An alpha of 100 out of 255 gives about 39% opaque black.
            borderPaint.setColor(Color.argb(100, 0, 0, 0));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(1.0f);
            canvas.drawRoundRect(new RectF(margin, margin, shortestSide - margin, shortestSide - margin), shortestSide, shortestSide, borderPaint);

            return output;
        }

        private int getShortestSide(@NonNull final Bitmap bitmap) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            return Math.min(width, height);
        }
    }

}
