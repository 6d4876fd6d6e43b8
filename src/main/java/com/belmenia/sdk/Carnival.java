package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class Carnival {

  public static final String EXTRA_UNREAD_MESSAGE_COUNT = "UNREAD_MESSAGE_COUNT";

  /**
   * Broadcast action sent when a push message has been successfully read
   *
   * @see Carnival#EXTRA_MESSAGE_ID  Broadcast extra. Defines the read message id.
   */
  public static final String ACTION_MESSAGE_READ = "com.belmenia.sdk.MESSAGE_READ";

  /**
   * Broadcast action sent when the application receives a push message
   *
   * @see Carnival#EXTRA_MESSAGE_ID  Broadcast extra. Defines the read message id.
   * @see Carnival#EXTRA_MESSAGE_TYPE  Broadcast extra. Defines the notification shown type.
   */
  public static final String ACTION_MESSAGE_COUNT_UPDATE = "com.belmenia.sdk.MESSAGE_COUNT_UPDATE";

  /**
   * Broadcast extra representing the message id.
   */
  public static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.MESSAGE_ID";

  /**
   * Broadcast extra representing the notification shown type
   *
   * @see Carnival#ACTION_MESSAGE_COUNT_UPDATE
   */
  public static final String EXTRA_MESSAGE_TYPE = "com.belmenia.sdk.MESSAGE_TYPE";

  public static final int ATTRIBUTES = 0x01;
  public static final int MESSAGE_STREAM = 0x02;
  public static final int EVENTS = 0x04;
  public static final int CLEAR_ALL = 0x07;

  /**
   * For internal use; DO NOT USE.
   */
  protected static final String NOTIFICATION_ICON = "com.belmenia.sdk.NotificationIcon";
  /**
   * For internal use; DO NOT USE.
   */
  protected static final String EXTRA_PARCELABLE_MESSAGE = "com.belmenia.sdk.PARCELABLE_MESSAGE";
  private static final int START_SEARCH_DEPTH = 2;
  private static final int MAX_SEARCH_DEPTH = 10;
  private static Carnival instance;
  private Context applicationContext;
  private SessionTracker sessionTracker;
  private String appKey;
  private Class<? extends CarnivalMessageListener> onMessageReceivedListener;
  private RunnableExecutor executor;
  private HashMap<String, Message> messageCache = new HashMap<>();
  private ActivityMessageReceiver carnivalMessageReceiver;
  private InAppInteractionReceiver carnivalInterfaceReceiver;
  private boolean inAppNotificationsEnabled = true;
  private Logger logger = new LoggerImpl();
  private OnInAppNotificationDisplayListener notificationDisplayListener;

  private Carnival() {
  }

  protected static Carnival getInstance() {
    return instance != null ? instance : (instance = new Carnival());
  }

  protected static Carnival init(Context context, String appKey) {
    Carnival instance = Carnival.getInstance();
    instance.appKey = appKey;
    instance.applicationContext = context.getApplicationContext();
    instance.executor =
        instance.executor != null ? instance.executor : new LockingExecutorService();
    instance.sessionTracker =
        instance.sessionTracker != null ? instance.sessionTracker :
            new SessionTracker(context, instance.executor);
    instance.carnivalMessageReceiver = new ActivityMessageReceiver();
    instance.carnivalInterfaceReceiver = new InAppInteractionReceiver();
    instance.sessionTracker.setLifecycleCallback(new SessionTracker.LifecycleCallback() {
      @Override public void onActivityPaused(Activity activity) {
        Carnival.getInstance().unregisterActivityReceivers(activity);
      }

      @Override public void onActivityStarted(Activity activity) {
        Carnival.getInstance().registerActivityReceivers(activity);
      }
    });
    return instance;
  }

  protected static void stopEngine() {
    if (instance != null) {
      Carnival carnival = Carnival.getInstance();
      if (carnival.isQueueRunning()) {
        carnival.getExecutorQueue().shutdownNow();
      }
      Application application = (Application) Carnival.getInstance().getApplicationContext();
      if (application != null) {
        application.unregisterActivityLifecycleCallbacks(carnival.sessionTracker);
      }
      carnival.sessionTracker = null;
      instance = null;
      Device.clearCache();
      GcmIntentService.setNotificationConfig(null);
    }
  }

  protected static Logger getLogger() {
    return Carnival.getInstance().logger;
  }

  @SuppressWarnings("deprecation")
  @Deprecated
  public static void setNotificationIcon(@DrawableRes int iconID) {
    NotificationConfig config = GcmIntentService.getNotificationConfig();
    config.setSmallIcon(iconID);
  }

  /**
   * Sets the default content intent of the global notification config.
   *
   * @param notificationResponder The Intent to be launched when a notification is opened
   * @deprecated Use NotificationConfig instead.
   */
  @Deprecated
  public static void setNotificationResponder(Intent notificationResponder) {
    notificationResponder.addFlags(4);
    int requestCode = (int) System.currentTimeMillis() & 0xfffffff;
    GcmIntentService.getNotificationConfig().setDefaultContentIntent(notificationResponder, requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Sets the configuration for displaying the notification
   *
   * @param notificationConfig
   */
  public static void setNotificationConfig(NotificationConfig notificationConfig) {
    GcmIntentService.setNotificationConfig(notificationConfig);
  }

  /**
   * This listener is triggered when a messages is received.
   *
   * @param listenerClass Class to be instantiated when a message has come in. This class must
   * implement interface CarnivalMessageListener
   */
  public static void setMessageReceivedListener(Class<? extends CarnivalMessageListener> listenerClass) {
    Carnival.getInstance().onMessageReceivedListener = listenerClass;
  }

  /**
   * Sets whether or not in-app notifications will be display while the app is running.
   * Default is true. Re-enabling them checks for new messages.
   *
   * @param showInAppNotifications Boolean value determining whether in-app notifications will be
   * shown while the app is running.
   */
  public static void setInAppNotificationsEnabled(boolean showInAppNotifications) {
    boolean previous = Carnival.getInstance().inAppNotificationsEnabled;
    if (!previous && showInAppNotifications) {
      Carnival carnival = Carnival.getInstance();
      carnival.getSessionTracker().checkForNewMessages(carnival.getApplicationContext());
    }
    Carnival.getInstance().inAppNotificationsEnabled = showInAppNotifications;
  }

  /**
   * Initializes the Carnival SDK and registers the device with GCM.
   *
   * @param context Application context or Application class
   * @param appKey Your Carnival app key
   */
  public static void startEngine(Context context, @Size(40) String appKey) {
    if (context == null) {
      throw new IllegalArgumentException("context cannot be null");
    }
    if (appKey == null) {
      throw new IllegalArgumentException("app key cannot be null");
    }
    if (appKey.length() != 40) {
      throw new IllegalArgumentException("app key has to be 40 characters long");
    }
    Carnival carnival = Carnival.init(context.getApplicationContext(), appKey);
    final Application application = (Application) context.getApplicationContext();
    application.registerActivityLifecycleCallbacks(carnival.sessionTracker);
    final RequestRunnable.RefreshGcmTokenRunnable gcmRunnable =
        new RequestRunnable.RefreshGcmTokenRunnable(context);
    RequestRunnable.ResponseHandler<Device> handler =
        new RequestRunnable.ResponseHandler<Device>() {

          @Override public void onSuccess(int code, Device entity) {
            Carnival.getLogger().d("Carnival", "Device registered with GCM");
          }

          @Override public void onFailure(int code, Error message) {
            Carnival.getLogger().e("Carnival", "GCM Registration Error " + message.getMessage());
            long nextDelay = gcmRunnable.nextBackOffMillis();
            // -1 means no further retries
            if (nextDelay != -1L) {
              Carnival.getInstance().getExecutorQueue();
              Carnival.getInstance()
                  .getExecutorQueue()
                  .schedule(gcmRunnable, nextDelay, TimeUnit.MILLISECONDS);
            }
          }
        };
    gcmRunnable.setResponseHandler(handler);
    carnival.getExecutorQueue().submit(gcmRunnable);
  }

  /**
   * Sets the OnInAppNotificationDisplayListener
   *
   * Listener triggered when sdk is about to show an in-app notification
   *
   * @param listener
   */
  public static void setOnInAppNotificationDisplayListener(OnInAppNotificationDisplayListener listener) {
    Carnival.getInstance().notificationDisplayListener = listener;
  }

  /**
   * Call this method to update the device's Location.
   *
   * @param location is a Location object which will be sent to the server.
   */
  public static void updateLocation(Location location) {
    RequestRunnable<Void> runnable = new RequestRunnable.PostLocationRunnable(location);
    Carnival.submit(runnable);
  }

  /**
   * Call this method to enable or disable geo IP tracking.
   */
  public static void setGeoIpTrackingEnabled(boolean enabledGeoIp) {
    RequestRunnable<Void> runnable = new RequestRunnable.PutGeoIpEnabledRunnable(enabledGeoIp, null);
    Carnival.submit(runnable);
  }

  /**
   * Associates the user with the assigned user id through Carnival servers.
   */
  public static void setUserId(@Nullable String userId,
                               @Nullable final CarnivalHandler<Void> handler) {
    RequestRunnable<Void> runnable =
        new RequestRunnable.PutUserIdRunnable(userId, new RequestRunnable.ResponseHandler<Void>() {
          @Override public void onSuccess(int code, Void entity) {
            if (handler != null) {
              handler.onSuccess(null);
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (handler != null) {
              handler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  /**
   * Associates the user email with the device through Carnival servers.
   *
   * @param userEmail email of the user using the app
   */
  public static void setUserEmail(@Nullable String userEmail,
                                  @Nullable final CarnivalHandler<Void> handler) {
    RequestRunnable<Void> runnable = new RequestRunnable.PutUserEmailRunnable(userEmail,
        new RequestRunnable.ResponseHandler<Void>() {
          @Override public void onSuccess(int code, Void entity) {
            if (handler != null) {
              handler.onSuccess(null);
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (handler != null) {
              handler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  /**
   * Gets the current number of messages that are not marked as read on the device.
   *
   * @return the current number of unread {@link Message}s
   */
  public static int getUnreadMessageCount() {
    return Message.getUnreadMessageCount();
  }

  /**
   * <p>Retrieves the unique Carnival identifier of the device. Must be called after
   * {@link Carnival#startEngine(Context, String)}.</p>
   */
  public static void getDeviceId(@Nullable final CarnivalHandler<String> carnivalHandler) {
    if (Carnival.getInstance().applicationContext == null) {
      throw new IllegalStateException(
          "getDeviceId() must be called after Carnival.startEngine()");
    }
    RequestRunnable<Device> runnable = new RequestRunnable.GetDeviceRunnable(
        new RequestRunnable.ResponseHandler<Device>() {
          @Override public void onSuccess(int code, Device device) {
            if (carnivalHandler != null) {
              carnivalHandler.onSuccess(device.getDeviceId());
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (carnivalHandler != null) {
              carnivalHandler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  /**
   * <p>This method will retrieve all messages for the device and update the messages cache
   * before calling the {@link MessagesHandler} success callback</p>
   */
  public static void getMessages(@Nullable final MessagesHandler messagesHandler) {
    RequestRunnable<List<Message>> runnable =
        new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
          @Override public void onSuccess(int code, List<Message> messages) {
            for (Message message : messages) {
              Carnival.getInstance().putCachedMessage(message);
            }
            if (messagesHandler != null) {
              messagesHandler.onSuccess(new ArrayList<>(messages));
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (messagesHandler != null) {
              messagesHandler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  /**
   * Get an individual messages based on the message's ID
   *
   * @param messageId the ID of the {@link Message} that should be retrieved
   */
  public static void getMessage(@Nullable final String messageId,
                                @Nullable final CarnivalHandler<Message> messageHandler) {
    Message message = Carnival.getInstance().getCachedMessage(messageId);
    if (message != null) {
      if (messageHandler != null) {
        messageHandler.onSuccess(message);
      }
    } else {
      RequestRunnable<Message> runnable =
          new RequestRunnable.GetMessageRunnable(messageId, new RequestRunnable.ResponseHandler<Message>() {
            @Override public void onSuccess(int code, Message entity) {
              Carnival.getInstance().putCachedMessage(entity);
              if (messageHandler != null) {
                messageHandler.onSuccess(entity);
              }
            }

            @Override public void onFailure(int code, Error error) {
              if (messageHandler != null) {
                messageHandler.onFailure(error);
              }
            }
          });
      Carnival.submit(runnable);
    }
  }

  public static void logEvent(@Nullable String name) {
    logEvent(EventSource.SOURCE_CARNIVAL, name);
  }

  public static void logEvent(@NonNull EventSource source,
                              @Nullable String name) {
    if (!TextUtils.isEmpty(name)) {
      CustomEvent event = new CustomEvent(source.getName(), name);
      Carnival.getInstance().logEvent(event);
    }
  }

  public static void registerMessageImpression(CarnivalImpressionType impressionType,
                                               @Nullable Message message) {
    if (message != null) {
      SessionEvent event = new SessionEvent(String.valueOf(impressionType.getCode()));
      event.setMessageId(message.getMessageID());
      Carnival.getInstance().logEvent(event);
    }
  }

  /**
   * Mark a message as read from the device.
   */
  public static void setMessageRead(@Nullable Message message,
                                    @Nullable final MessagesReadHandler messageReadHandler) {
    List<Message> messages = Collections.singletonList(message);
    Carnival.setMessagesRead(messages, messageReadHandler);
  }

  /**
   * Mark a list of messages as read from the device.
   */
  public static void setMessagesRead(@Nullable List<Message> messages,
                                     @Nullable final MessagesReadHandler messageReadHandler) {
    if (messages == null || messages.isEmpty()) {
      return;
    }
    for (Message message : messages) {
      if (message != null) {
        message.setRead(true);
      }
    }
    RequestRunnable<Void> runnable =
        new RequestRunnable.PostMessagesMarkAsReadRunnable(messages,
            new RequestRunnable.ResponseHandler<Void>() {
              @Override public void onSuccess(int code, Void entity) {
                if (messageReadHandler != null) {
                  messageReadHandler.onSuccess();
                }
              }

              @Override public void onFailure(int code, Error error) {
                if (messageReadHandler != null) {
                  messageReadHandler.onFailure(error);
                }
              }
            });
    Carnival.submit(runnable);
  }

  /**
   * <p> Delete a message from the system. </p>
   */
  public static void deleteMessage(@Nullable Message message,
                                   @Nullable final MessageDeletedHandler messageDeletedHandler) {
    if (message == null) {
      return;
    }
    RequestRunnable<Void> runnable =
        new RequestRunnable.DeleteMessageRunnable(message.getMessageID(),
            new RequestRunnable.ResponseHandler<Void>() {
              @Override public void onSuccess(int code, Void entity) {
                if (messageDeletedHandler != null) {
                  messageDeletedHandler.onSuccess();
                }
              }

              @Override public void onFailure(int code, Error error) {
                if (messageDeletedHandler != null) {
                  messageDeletedHandler.onFailure(error);
                }
              }
            });
    Carnival.submit(runnable);
  }

  /**
   * Add back-end attributes to be associated with this device based on a {@link AttributeMap}
   * data.
   */
  public static void setAttributes(AttributeMap attributeMap,
                                   @Nullable final AttributesHandler handler) {
    RequestRunnable<Device> runnable =
        new RequestRunnable.PutAttributeMapOnDeviceRunnable(attributeMap,
            new RequestRunnable.ResponseHandler<Device>() {
              @Override public void onSuccess(int code, Device entity) {
                if (handler != null) {
                  handler.onSuccess();
                }
              }

              @Override public void onFailure(int code, Error error) {
                if (handler != null) {
                  handler.onFailure(error);
                }
              }
            });
    Carnival.submit(runnable);
  }

  /***
   * Removes an attribute from the device
   * @param name name of the attribute to be removed
   */
  public static void removeAttribute(String name) {
    Carnival.removeAttribute(name, null);
  }

  public static void removeAttribute(String name, @Nullable final AttributesHandler handler) {
    RequestRunnable<Void> runnable =
        new RequestRunnable.RemoveAttributeRunnable(name, new RequestRunnable.ResponseHandler<Void>() {
          @Override public void onSuccess(int code, Void entity) {
            if (handler != null) {
              handler.onSuccess();
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (handler != null) {
              handler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  /***
   * Clears a device of data.
   */
  public static void clearDevice(int flags,
                                 @Nullable final CarnivalHandler<Void> handler) {
    RequestRunnable<Device> runnable =
        new RequestRunnable.ClearDeviceRunnable(flags, new RequestRunnable.ResponseHandler<Device>() {
          @Override public void onSuccess(int code, Device entity) {
            if (handler != null) {
              handler.onSuccess(null);
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (handler != null) {
              handler.onFailure(error);
            }
          }
        });
    Carnival.submit(runnable);
  }

  public static void setLogger(Logger logger) {
    Carnival.getInstance().logger = logger;
  }

  protected SessionTracker getSessionTracker() {
    return sessionTracker;
  }

  @NonNull RunnableExecutor getExecutorQueue() {
    if (executor == null) {
      throw new IllegalStateException(
          "Carnival.init() Must be called first\nMake Sure Carnival.startEngine() has "
              + "been called from your Application's onCreate method");
    }
    return executor;
  }

  void setExecutorQueue(RunnableExecutor executorService) {
    this.executor = executorService;
  }

  protected Class<? extends CarnivalMessageListener> getMessageReceivedListener() {
    return onMessageReceivedListener;
  }

  protected String getAppKey() {
    return appKey;
  }

  protected Context getApplicationContext() {
    return applicationContext;
  }

  /**
   * <p>Updates the message cache with current messages from back-end source.</p>
   */
  protected void updateMessagesCache() {
    Carnival.getMessages(null);
  }

  protected Message getCachedMessage(@Nullable String messageId) {
    return messageCache.get(messageId);
  }

  protected void putCachedMessage(Message message) {
    messageCache.put(message.getMessageID(), message);
  }

  protected void clearMessageCache() {
    messageCache.clear();
  }

  protected Boolean isStarted() {
    return getApplicationContext() != null;
  }

  protected void logEvent(Event event) {
    if (sessionTracker != null && event != null) {
      sessionTracker.saveEvent(event);
    }
  }

  protected boolean isInAppNotificationsEnabled() {
    return inAppNotificationsEnabled;
  }

  protected OnInAppNotificationDisplayListener getOnInAppNotificationDisplayListener() {
    return notificationDisplayListener;
  }

  private boolean isQueueRunning() {
    return this.executor != null && !this.executor.isShutdown();
  }

  private void registerActivityReceivers(Activity activity) {
    if (activity != null) {
      IntentFilter messageIntentFilter = new IntentFilter("com.belmenia.MessageIntent");
      activity.registerReceiver(carnivalMessageReceiver.setActivity(activity),
          messageIntentFilter);

      IntentFilter interfaceIntentFilter = new IntentFilter(
          "com.carnivalmobile.DISPLAY_STREAM");
      activity.registerReceiver(carnivalInterfaceReceiver.setActivity(activity),
          interfaceIntentFilter);
    }
  }

  private void unregisterActivityReceivers(Activity activity) {
    if (activity != null) {
      try {
        activity.unregisterReceiver(carnivalMessageReceiver);
        activity.unregisterReceiver(carnivalInterfaceReceiver);
      } catch (IllegalArgumentException ignored) {
        // receivers were not registered
      }
    }
  }

  /** Walks the stack to check whether the call comes from an Application#onCreate() */
  private static boolean isCallingFromOnCreate() {
    StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();

    for (int i = START_SEARCH_DEPTH;
         i < START_SEARCH_DEPTH + MAX_SEARCH_DEPTH && i < stackTraceElements.length;
         ++i) {
      StackTraceElement stackTraceElement = stackTraceElements[i];
      try {
        boolean isSubclassApplication =
            Application.class.isAssignableFrom(Class.forName(stackTraceElement.getClassName()));
        String methodName = stackTraceElement.getMethodName();
        if (isSubclassApplication && "onCreate".equals(methodName)) {
          return true;
        }
      } catch (ClassNotFoundException e) {
        break;
      }
    }

    return false;
  }

  private static void submit(RequestRunnable runnable) {
    RequestRunnable.ResponseHandler responseHandler = runnable.getResponseHandler();
    if (!isCallingFromOnCreate()) {
      Carnival.getInstance().getExecutorQueue().submit(runnable);
    } else if (responseHandler != null) {
      responseHandler.onFailure(-1,
          new Error("Carnival Device updates cannot be made during Application#onCreate()."));
    }
  }

  private static String debugInfo() {
    StringBuilder builder = new StringBuilder();
    Device device = Device.fromCache();
    Device newDevice = new Device();
    try {
      String carnivalUrl = Global.getBaseURL();
      builder.append("Endpoint: ").append(carnivalUrl).append("\n")
          .append("App ID: ")
          .append(Carnival.getInstance().getAppKey())
          .append("\n").append("Project ID: ").append(GCMHelper.getGcmProjectId()).append("\n")
          .append("Device ID: ")
          .append(newDevice.getDeviceId() != null ? newDevice.getDeviceId() : "No Device ID")
          .append("\n").append("Device: ")
          .append(device != null ? device.toJson().toString(2) : "No cached Device");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return builder.toString();
  }

  private static void testInAppMessage(Activity activity, final Message message) {
    final Context context = activity.getApplicationContext();

    InAppNotification inAppNotification =
        new InAppNotification.Builder(activity).setTitle(message.getTitle())
            .setText(message.getText())
            .setImageUrl(message.getImageURL())
            .setOnShowListener(new InAppNotification.OnShowListener() {
              @Override public void onShow(InAppNotification inAppNotification) {
                Carnival.registerMessageImpression(
                    CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
              }
            })
            .setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                Intent displayMessage =
                    new Intent("com.carnivalmobile.DISPLAY_STREAM");
                displayMessage.putExtra(EXTRA_PARCELABLE_MESSAGE, message);
                displayMessage.putExtra(EXTRA_MESSAGE_ID, message.getMessageID());
                context.sendBroadcast(displayMessage);
              }
            })
            .build();

    inAppNotification.show();
  }

  private static Device getDevice() {
    return Device.fromCache();
  }

  private static void submitAttribute(String key, Device.Attribute attribute,
                                      final AttributesHandler handler) {
    Runnable runnable = new RequestRunnable.PutAttributesOnDeviceRunnable(key, attribute,
        new RequestRunnable.ResponseHandler<Device>() {
          @Override public void onSuccess(int code, Device device) {
            if (handler != null) {
              handler.onSuccess();
            }
          }

          @Override public void onFailure(int code, Error error) {
            if (handler != null) {
              handler.onFailure(error);
            }
          }
        });
    Carnival.getInstance().getExecutorQueue().submit(runnable);
  }

  /**
   * Decides whether the sdk shows an in-app notification itself.
   */
  public interface OnInAppNotificationDisplayListener {

    /**
     * Listener triggered when sdk is about to show an in-app notification
     *
     * @param message message that will be used for the in-app notification
     * @return true if the sdk should go ahead and display an in-app notification, false if the app
     * will take care of showing it.
     */
    boolean shouldPresentInAppNotification(Message message);
  }

  /**
   * Generic handler for asynchronous callbacks.
   *
   * @param <T> Return type of request
   */
  public interface CarnivalHandler<T> {
    /** Triggers upon successful callback */
    void onSuccess(T returnValue);

    /** Triggered when call is unsuccessful callback */
    void onFailure(Error error);
  }

  /**
   * Asynchronous method result handler for device attribute interactions with back-end data source.
   */
  public interface AttributesHandler {
    void onSuccess();

    void onFailure(Error error);
  }

  /**
   * Asynchronous method result handler for messages interaction with back-end data source.
   */
  public interface MessagesHandler {
    void onSuccess(ArrayList<Message> messages);

    void onFailure(Error error);
  }

  /**
   * Asynchronous method result handler for message read request.
   */
  public interface MessagesReadHandler {
    void onSuccess();

    void onFailure(Error error);
  }

  /**
   * Asynchronous method result handler for message delete request.
   */
  public interface MessageDeletedHandler {
    void onSuccess();

    void onFailure(Error error);
  }
}
