/*
 * Runs one server request per subclass on whatever thread executes it and reports the result to an
 * optional ResponseHandler. run() calls safeRun and turns HttpResponseException and IOException
 * into onFailure callbacks. Most subclasses first resolve the device through getDevice, which
 * prefers the cached Device and otherwise fetches or registers one. They then call the shared
 * static ApiClient at a path built from that device. Writes go through saveDevice, which picks
 * PATCH or PUT for a known id, falls back to POST on 404 and caches the result; these device calls
 * also store any project_id the response carries. Each instance also keeps its own exponential
 * backoff state, which nextBackOffMillis reads and reset restarts.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A runnable that consolidates server communication.
 * <p/>
 * Every implementation should override the {@link #safeRun} method which does the work for the runnable.
 * Implementations convey successes and failures to whatever initiated the request through {@link ResponseHandler}.
 * <p/>
 * The base implementation catches {@link HttpResponseException} and {@link IOException} and executes the
 * {@link ResponseHandler#onFailure} callback.
 */
@SuppressWarnings("WeakerAccess")
abstract class RequestRunnable<T> implements Runnable {
	/**
	 * Starting backoff interval in milliseconds, and the value reset() restores.
	 */
	private static final int RETRY_INTERVAL = 500;
	/**
	 * Fraction of the current interval added or subtracted when randomizing; with 500 ms this
	 * gives a range of 250 to 750 ms.
	 */
	private static final double RANDOMIZATION_FACTOR = 0.5;
	/**
	 * Growth factor applied to the current interval on each nextBackOffMillis call that does not
	 * return STOP.
	 */
	private static final double MULTIPLIER = 1.5;
	/**
	 * Cap on the current interval: 60000 ms.
	 */
	private static final int MAX_INTERVAL = 60 * 1000;
	/**
	 * Once more than two minutes have passed since construction or reset(), nextBackOffMillis
	 * returns STOP.
	 */
	private static final int RETRY_TIMEOUT = 2 * 60 * 1000;
	/**
	 * Sentinel from nextBackOffMillis meaning no further retry; it is negative, so no real delay
	 * can equal it.
	 */
	static final long STOP = -1;
	/**
	 * Taken from System.nanoTime, which is monotonic, so wall-clock changes neither shorten nor
	 * extend the retry window.
	 */
	private long startTimeNanos;
	/**
	 * Unrandomized centre of the next backoff delay; it grows by MULTIPLIER after each delay is
	 * handed out.
	 */
	private int currentIntervalMillis;
	/**
	 * Shared by every instance of every subclass; getApiClient creates it lazily unless
	 * setApiClient installed one first.
	 */
	private static ApiClient apiClient;
	/**
	 * May be null; every callback invocation in this class checks for null first.
	 */
	private ResponseHandler<T> responseHandler;

	/**
	 * The backoff window starts at construction, so time spent queued before run also counts
	 * toward RETRY_TIMEOUT.
	 */
	public RequestRunnable(@Nullable ResponseHandler<T> responseHandler) {
		currentIntervalMillis = RETRY_INTERVAL;
		this.responseHandler = responseHandler;
		startTimeNanos = System.nanoTime();
	}

	@Override
	public void run() {
		// Only HttpResponseException and IOException become callbacks; runtime exceptions from
		// safeRun propagate to whoever called run.
		try {
			safeRun(responseHandler);
		} catch (HttpResponseException e) {
			if (responseHandler != null) {
				responseHandler.onFailure(e.getStatusCode(), new Error(e));
			}
		} catch (IOException e) {
			if (responseHandler != null) {
				responseHandler.onFailure(0, new Error(e));
			}
		}
	}

	ResponseHandler<T> getResponseHandler() {
		return responseHandler;
	}

	/**
	 * Returns a randomized delay around the current interval and then grows the interval. For
	 * example, the first call with random 0.5 gives 250 + 0.5 * 501 = 500 ms and moves the
	 * interval to 750, so the next delay falls between 375 and 1125. Past the timeout it returns
	 * STOP and leaves the interval unchanged.
	 */
	public long nextBackOffMillis() {
		// Calculate normal interval
		long millis;
		if (getElapsedTimeMillis() > RETRY_TIMEOUT) {
			millis = STOP;
		} else {
			millis = (long) getRandomValueFromInterval(RANDOMIZATION_FACTOR, Math.random(), currentIntervalMillis);
			incrementCurrentInterval();
		}

		return millis;
	}

	/**
	 * Integer division turns nanoseconds into whole milliseconds and drops the fraction.
	 */
	private long getElapsedTimeMillis() {
		return (System.nanoTime() - startTimeNanos) / 1000000;
	}

	/**
	 * Takes random as a parameter, so the result depends only on its arguments. For example,
	 * factor 0.5, interval 1000 and random 0.25 give 500 + 0.25 * 1001 = 750.25, which truncates
	 * to 750.
	 */
	static int getRandomValueFromInterval(double randomizationFactor, double random, int currentIntervalMillis) {
		double delta = randomizationFactor * currentIntervalMillis;
		double minInterval = currentIntervalMillis - delta;
		double maxInterval = currentIntervalMillis + delta;

		// Get a random value from the range [minInterval, maxInterval].
		// The formula used below has a +1 because if the minInterval is 1 and the maxInterval is 3
		// then we want a 33% chance for selecting either 1, 2 or 3.
		return (int) (minInterval + (random * (maxInterval - minInterval + 1)));
	}

	/**
	 * The compound multiply truncates, so intervals run 500, 750, 1125, 1687, 2530 and so on. Any
	 * interval at or above 40000 (60000 / 1.5) becomes 60000 and stays there; for example 28815
	 * grows to 43222, and the call after that sets 60000.
	 */
	private void incrementCurrentInterval() {
		// Check for overflow, if overflow is detected set the current interval to the max interval.
		if (currentIntervalMillis >= MAX_INTERVAL / MULTIPLIER) {
			currentIntervalMillis = MAX_INTERVAL;
		} else {
			// Compound assignment casts the double product back to int, dropping the fraction.
			currentIntervalMillis *= MULTIPLIER;
		}
	}

	/**
	 * Restores both the interval and the timeout window, so the next nextBackOffMillis starts
	 * again from 500 ms with a fresh two minutes.
	 */
	public final void reset() {
		currentIntervalMillis = RETRY_INTERVAL;
		startTimeNanos = System.nanoTime();
	}

	/**
	 * Subclasses do the request here and call onSuccess themselves; any HttpResponseException or
	 * IOException they let escape is turned into onFailure by run().
	 */
	abstract void safeRun(@Nullable ResponseHandler<T> callback) throws IOException;

	/**
	 * Resolution order is the cached device first. Otherwise a fresh Device is looked up by GET
	 * when it already reports an id, or registered by POST when it does not. Each path caches its
	 * result, so later calls are served from the cache.
	 */
	Device getDevice() throws IOException {
		Device device;
		if (Device.fromCache() != null) {
			// retrieve cached device
			device = Device.fromCache();
		} else {
			// create a new device object for this device
			device = new Device();

			// check for explicit device id
			if (device.hasDeviceId()) {
				// retrieve or create device
				device = findOrCreateDevice(device);
			} else {
				// create new device
				device = postDevice(device).cache();
			}
		}
		return device;
	}

	/**
	 * A 404 on the GET means the server does not know this id, so the device is registered by POST
	 * instead; any other HTTP error propagates to run().
	 */
	private Device findOrCreateDevice(@NonNull Device device) throws IOException {
		Device updatedDevice;
		try {
			JSONObject response = getApiClient().get(device.getPath());
			// optString yields an empty string when project_id is absent, and updateProjectId
			// ignores that.
			updateProjectId(response.optString("project_id"));

			updatedDevice = new Device(response).cache();
		} catch (HttpResponseException e) {
			if (e.getStatusCode() == 404) {
				updatedDevice = postDevice(device).cache();
			} else {
				throw e;
			}
		}
		return updatedDevice;
	}

	/**
	 * PUT sends the whole device to the same path patchDevice uses; the result is not cached here,
	 * because saveDevice does that.
	 */
	private Device putDevice(@NonNull Device device) throws IOException {
		JSONObject response = getApiClient().put(device.putPath(), device.toJson());
		updateProjectId(response.optString("project_id"));

		return new Device(response);
	}

	/**
	 * Registers the device; callers cache the returned Device themselves, as getDevice,
	 * findOrCreateDevice and saveDevice do.
	 */
	Device postDevice(@NonNull Device device) throws IOException {
		JSONObject response = getApiClient().post(device.postPath(), device.toJson());
		updateProjectId(response.optString("project_id"));

		return new Device(response);
	}

	/**
	 * PATCH to the same path as putDevice; saveDevice chooses it when isMerge is true.
	 */
	private Device patchDevice(Device device) throws IOException {
		JSONObject response = getApiClient().patch(device.putPath(), device.toJson());
		updateProjectId(response.optString("project_id"));

		return new Device(response);
	}

	/**
	 * Defaults to merge mode, which sends a PATCH when the device has an id.
	 */
	Device saveDevice(@NonNull Device device) throws IOException {
		return saveDevice(device, true);
	}

	/**
	 * Without an id the device is registered by POST. With one, PATCH (merge) or PUT (replace) is
	 * tried, and a 404 falls back to POST. Every successful path caches the result, so getDevice
	 * returns it next.
	 */
	Device saveDevice(@NonNull Device device, boolean isMerge) throws IOException {
		Device updatedDevice;
		if (device.hasDeviceId()) {
			try {
				if (isMerge) {
					updatedDevice = patchDevice(device);
				} else {
					updatedDevice = putDevice(device);
				}
			} catch (HttpResponseException e) {
				if (e.getStatusCode() == 404) {
					updatedDevice = postDevice(device);
				} else {
					throw e;
				}
			}

		} else {
			updatedDevice = postDevice(device);
		}
		updatedDevice.cache();
		return updatedDevice;
	}

	/**
	 * A null or empty id leaves the stored GCM project id unchanged, so a response without
	 * project_id cannot erase it.
	 */
	private void updateProjectId(@Nullable String projectId) {
		if (!TextUtils.isEmpty(projectId)) {
			GCMHelper.setGcmProjectId(projectId);
		}
	}

	/**
	 * Replaces the handler that run() passes to safeRun and uses for failures; null silences both.
	 */
	public void setResponseHandler(ResponseHandler<T> responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Built on first use with the app key from the SDK singleton, then reused by every runnable.
	 */
	private static ApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new ApiClientImpl(Carnival.getInstance().getAppKey());
		}
		return apiClient;
	}

	/**
	 * Replaces the client for all runnables; passing null makes the next getApiClient build a
	 * default one again.
	 */
	protected static void setApiClient(ApiClient apiClient) {
		RequestRunnable.apiClient = apiClient;
	}


	/**
	 * Generic implementation to handle lifecycle of requests. Implementations of this class must implement handling of
	 * successes and failures.
	 */
	protected interface ResponseHandler<T> {
		/**
		 * Every onSuccess call in this class passes 200, whatever the server actually returned.
		 */
		void onSuccess(int statusCode, T response);

		/**
		 * statusCode is the HTTP status from HttpResponseException, 0 for other I/O failures, and
		 * 200 where a response arrived but its content could not be used.
		 */
		void onFailure(int statusCode, Error error);
	}

	/**
	 * PutGeoIpEnabledRunnable implementation of {@link RequestRunnable}. This class is responsible for updating whether geo IP
	 * tracking is enabled on the server.
	 */
	static class PutGeoIpEnabledRunnable extends RequestRunnable<Void> {
		/**
		 * Stored inverted on the device: true here becomes disabled tracking false.
		 */
		private boolean geoIpEnabled;

		public PutGeoIpEnabledRunnable(boolean geoIpEnabled, @Nullable ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.geoIpEnabled = geoIpEnabled;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			// A fresh Device carrying only this flag; saveDevice merges it with PATCH when an id
			// is known.
			Device device = new Device();
			device.setDisabledGeoIpTracking(!geoIpEnabled);
			saveDevice(device);

			if (callback != null) {
				callback.onSuccess(200, null);
			}
		}
	}

	/**
	 * GetHtmlRunnable implementation of {@link RequestRunnable}. This class is responsible for fetching the html at a given
	 * url.
	 */
	static class GetHtmlRunnable extends RequestRunnable<String> {
		private String url;

		public GetHtmlRunnable(String url, @Nullable ResponseHandler<String> responseHandler) {
			super(responseHandler);
			this.url = url;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<String> callback) throws IOException {
			// The body is fetched raw through the shared client and is not parsed as JSON.
			final String html = RequestRunnable.getApiClient().getRaw(url);
			if (callback != null) {
				callback.onSuccess(200, html);
			}
		}
	}

	/**
	 * PostLocationRunnable implementation of {@link RequestRunnable}. This class is responsible for updating user location to
	 * the server.
	 */
	static class PostLocationRunnable extends RequestRunnable<Void> {
		private Location location;

		/**
		 * Passes a null handler, so any failure caught by run() is dropped.
		 */
		public PostLocationRunnable(Location location) {
			super(null);
			this.location = location;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			JSONObject mainJsonObject = new JSONObject();
			JSONObject locationJsonObject = new JSONObject();
			List<Address> addresses = new ArrayList<>();
			try {
				// Reverse geocoding is optional. Without a Geocoder service or an app context, or
				// when it throws IOException, the post carries coordinates only.
				if (Geocoder.isPresent() && Carnival.getInstance().getApplicationContext() != null) {
					Geocoder geocoder = new Geocoder(Carnival.getInstance().getApplicationContext());
					// Asks for at most one address.
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}
			} catch (IOException e) {
				// ignore
			}

			try {
				// locationJsonObject is attached before it is filled; org.json keeps the
				// reference, so the later puts appear in the posted body.
				mainJsonObject.putOpt("location", locationJsonObject);
				// Coordinates are sent as strings such as "51.5", not as JSON numbers.
				locationJsonObject.put("latitude", Double.toString(location.getLatitude()));
				locationJsonObject.put("longitude", Double.toString(location.getLongitude()));
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					// City is the locality, or the sub-administrative area when the locality is
					// empty; putOpt leaves out a key whose value is null.
					String administrativeArea = address.getLocality();
					if (TextUtils.isEmpty(administrativeArea)) {
						administrativeArea = address.getSubAdminArea();
					}
					locationJsonObject.putOpt("city", administrativeArea);
					locationJsonObject.putOpt("country", address.getCountryName());
				}

			} catch (JSONException e) {
				// ignore
			}

			// The payload goes to the device's location path, and the response is not read.
			Device myDevice = getDevice();
			RequestRunnable.getApiClient().post(myDevice.postLocationPath(), mainJsonObject);
		}
	}

	/**
	 * RefreshGcmTokenRunnable implementation of {@link RequestRunnable}. This class is responsible for updating GCM token to the
	 * server.
	 */
	static class RefreshGcmTokenRunnable extends RequestRunnable<Device> {
		private Context context;

		public RefreshGcmTokenRunnable(Context context) {
			this(context, null);
		}

		public RefreshGcmTokenRunnable(Context context, ResponseHandler<Device> responseHandler) {
			super(responseHandler);
			this.context = context;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			Device device = new Device();
			// The token is requested for the stored GCM project id, which updateProjectId keeps
			// current from device responses.
			String token = InstanceID.getInstance(context).getToken(GCMHelper.getGcmProjectId(), "GCM");
			if (TextUtils.isEmpty(token)) {
				if (callback != null) {
					// An empty token is reported as a failure with status 200, and nothing is
					// saved.
					callback.onFailure(200, new Error("No GCM token received"));
				}
			} else {
				// Only save the device if the token has changed
				if (!TextUtils.equals(device.getToken(), token)) {
					// Reached only when the new token differs from the one on a fresh Device; when
					// they match, that unsaved Device goes to the callback.
					device.setToken(token);
					device = saveDevice(device);
				}
				if (callback != null) {
					callback.onSuccess(200, device);
				}
			}
		}
	}

	/**
	 * ClearDeviceRunnable implementation of {@link RequestRunnable}.
	 */
	static class ClearDeviceRunnable extends RequestRunnable<Device> {
		public static final String JSON_KEY_ATTRIBUTES = "custom";
		public static final String JSON_KEY_MESSAGE_STREAM = "message_stream";
		public static final String JSON_KEY_EVENTS = "events";
		public static final String JSON_KEY_CLEAR = "clear";

		/**
		 * Bit flags: 1 clears custom attributes, 2 the message stream and 4 events. For example, 5
		 * sends {"clear":["custom","events"]}, and 0 sends an empty array.
		 */
		int clearValues;

		public ClearDeviceRunnable(int clearValues, @Nullable ResponseHandler<Device> responseHandler) {
			super(responseHandler);
			this.clearValues = clearValues;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			final JSONObject rootJson = new JSONObject();
			final JSONArray clearArray = new JSONArray();
			try {
				rootJson.put(JSON_KEY_CLEAR, clearArray);
				if ((clearValues & 1) == 1) {
					clearArray.put(JSON_KEY_ATTRIBUTES);
				}
				if ((clearValues & 2) == 2) {
					clearArray.put(JSON_KEY_MESSAGE_STREAM);
					// The local message cache is cleared before the request is sent, so it stays
					// empty even if the POST fails.
					Carnival.getInstance().clearMessageCache();
				}
				if ((clearValues & 4) == 4) {
					clearArray.put(JSON_KEY_EVENTS);
				}
			} catch (JSONException e) {
				// A JSON failure is only logged, and the request still goes out with whatever the
				// array holds.
				Carnival.getLogger().w("Carnival", "Failed to clear device: " + e.getLocalizedMessage());
			}

			Device device = getDevice();
			JSONObject response = getApiClient().post(device.postDeviceClearPath(), rootJson);
			// The server's device replaces the cached one; no project_id is read from this
			// response.
			Device responseDevice = new Device(response).cache();
			if (callback != null) {
				callback.onSuccess(200, responseDevice);
			}
		}
	}

	/**
	 * UpdateDeviceRunnable implementation of {@link RequestRunnable}. This class is responsible for saving the current device
	 * to the server.
	 */
	static class UpdateDeviceRunnable extends RequestRunnable<Device> {
		public UpdateDeviceRunnable(@Nullable ResponseHandler<Device> responseHandler) {
			super(responseHandler);
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			// Saves a fresh Device in merge mode and passes the returned, cached device to the
			// callback.
			Device updatedDevice = saveDevice(new Device());

			if (callback != null) {
				callback.onSuccess(200, updatedDevice);
			}
		}
	}

	/**
	 * GetDeviceRunnable implementation of {@link RequestRunnable}. This class is responsible for fetching device from server.
	 */
	static class GetDeviceRunnable extends RequestRunnable<Device> {
		public GetDeviceRunnable(@Nullable ResponseHandler<Device> responseHandler) {
			super(responseHandler);
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			// May register a device as a side effect when none is cached or known.
			Device device = getDevice();
			if (callback != null) {
				callback.onSuccess(200, device);
			}
		}
	}

	/**
	 * DeleteMessageRunnable implementation of {@link RequestRunnable}. This class is responsible for deleting a message from
	 * server.
	 */
	static class DeleteMessageRunnable extends RequestRunnable<Void> {
		private String messageId;

		public DeleteMessageRunnable(String messageId, @Nullable ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.messageId = messageId;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			Device device = getDevice();
			// DELETE at the message path built from the device; the response is ignored.
			RequestRunnable.getApiClient().delete(device.getMessagePath(messageId));
			if (callback != null) {
				callback.onSuccess(200, null);
			}
		}
	}

	/**
	 * PostMessageMarkAsReadRunnable implementation of {@link RequestRunnable}. This class marks a given message as being read.
	 */
	static class PostMessageMarkAsReadRunnable extends RequestRunnable<Void> {
		private String messageId;

		public PostMessageMarkAsReadRunnable(String messageId) {
			// No handler, so the only visible effect is the updated unread count.
			super(null);
			this.messageId = messageId;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			Device device = getDevice();
			JSONObject response = RequestRunnable.getApiClient().post(device.postMessageMarkAsReadPath(messageId));

			if (response != null) {
				try {
					// A missing or non-integer unread_count is only logged, and the stored count
					// is left as it was.
					Integer unreadCount = response.getInt("unread_count");
					Message.setUnreadMessageCount(unreadCount);
				} catch (JSONException e) {
					Carnival.getLogger().w("Carnival", "Unable to update unread Message count.");
				}
			}
		}
	}

	/**
	 * PostMessagesMarkAsReadRunnable implementation of {@link RequestRunnable}. This class marks the given messages as being
	 * read.
	 */
	static class PostMessagesMarkAsReadRunnable extends RequestRunnable<Void> {
		private List<Message> messages;

		public PostMessagesMarkAsReadRunnable(List<Message> messages, @Nullable ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.messages = messages;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			JSONObject json = new JSONObject();
			try {
				JSONArray messageIds = new JSONArray();
				// The array is attached first and filled afterwards, giving {"message_ids":[...]}
				// in list order; an empty list posts an empty array.
				json.put("message_ids", messageIds);

				for (Message message : messages) {
					messageIds.put(message.getMessageID());
				}
			} catch (JSONException e) {
				// ignore
			}

			JSONObject response;

			Device device = getDevice();
			response = RequestRunnable.getApiClient().post(device.postMessagesMarkAsReadPath(), json);

			// The callback fires before the unread count is updated, and not at all if the client
			// returns null.
			if (response != null) {
				if (callback != null) {
					callback.onSuccess(200, null);
				}

				try {
					int unreadCount;
					unreadCount = response.getInt("unread_count");
					Message.setUnreadMessageCount(unreadCount);
				} catch (JSONException e) {
					Carnival.getLogger().w("Carnival", "Unable to update unread Message count.");
				}
			}
		}
	}

	/**
	 * GetMessageUnreadCountRunnable implementation of {@link RequestRunnable}. This class will ask the server for the unread
	 * message count for this device.
	 */
	static class GetMessageUnreadCountRunnable extends RequestRunnable<Void> {

		public GetMessageUnreadCountRunnable() {
			super(null);
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			JSONObject response;
			Device device = getDevice();
			// Only updates the stored unread count; no handler receives anything.
			response = RequestRunnable.getApiClient().get(device.getMessageUnreadCountPath());

			if (response != null) {
				try {
					int unreadCount = response.getInt("unread_count");
					Message.setUnreadMessageCount(unreadCount);
				} catch (JSONException e) {
					Carnival.getLogger().w("Carnival", "Unable to retrieve unread Message count.");
				}
			}
		}
	}

	/**
	 * PostEventsRunnable implementation of {@link RequestRunnable}.
	 */
	static class PostEventsRunnable extends RequestRunnable<Void> {
		private static final String TAG = PostEventsRunnable.class.getSimpleName();
		private static final String JSON_SESSION = "session";
		private static final String JSON_EVENTS = "events";
		private static final String JSON_CUSTOM_EVENTS = "custom_events";
		/**
		 * Holds pending events; safeRun takes them out and puts them back if the send fails.
		 */
		private EventStore storageManager;

		public PostEventsRunnable(EventStore storageManager) {
			super(null);
			this.storageManager = storageManager;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			// Events are removed from the store up front, and the catch below restores them, so a
			// failed build or send loses none.
			List<Event> events = storageManager.clearEvents();
			try {
				JSONObject json = getEventJson(events);
				Device device = getDevice();
				RequestRunnable.getApiClient().post(device.postSessionPath(), json);
			} catch (Exception e) {
				storageManager.saveEvents(events);
				// Rethrown so run() still sees the failure; runtime exceptions propagate past
				// run().
				throw e;
			}
		}

		/**
		 * Session-type events go to "events" and custom ones to "custom_events"; other types are
		 * dropped. The result has the shape {"session":{"events":[...],"custom_events":[...]}},
		 * with both arrays present even when empty.
		 */
		public JSONObject getEventJson(List<Event> events) {
			JSONObject session = new JSONObject();
			JSONObject sessionBody = new JSONObject();
			JSONArray eventsArray = new JSONArray();
			JSONArray customEventsArray = new JSONArray();
			try {
				for (Event event : events) {
					if (event.getType() == EventType.TYPE_SESSION) {
						eventsArray.put(event.toJson());
					} else if (event.getType() == EventType.TYPE_CUSTOM) {
						customEventsArray.put(event.toJson());
					}
				}
				session.put(JSON_SESSION, sessionBody);
				sessionBody.put(JSON_EVENTS, eventsArray);
				sessionBody.put(JSON_CUSTOM_EVENTS, customEventsArray);
			} catch (JSONException e) {
				// Intentionally ignored
			}
			return session;
		}
	}

	/**
	 * GetMessagesRunnable implementation of {@link RequestRunnable}. This class will ask the server for the messages for
	 * this device.
	 */
	static class GetMessagesRunnable extends RequestRunnable<List<Message>> {

		public GetMessagesRunnable(@Nullable ResponseHandler<List<Message>> responseHandler) {
			super(responseHandler);
		}

		@Override
		void safeRun(@Nullable ResponseHandler<List<Message>> callback) throws IOException {
			JSONObject response;
			Device device = getDevice();
			response = RequestRunnable.getApiClient().get(device.getMessagesPath());
			JSONArray messagesArray = response.optJSONArray("messages");

			// optInt returns 0 when unread_count is missing, so the stored count becomes 0.
			Integer unreadCount = response.optInt("unread_count");
			Message.setUnreadMessageCount(unreadCount);

			// Sized to the array up front; each element becomes a Message, in server order.
			ArrayList<Message> messages = new ArrayList<>(messagesArray.length());
			for (int i = 0; i < messagesArray.length(); i++) {
				messages.add(new Message(messagesArray.optJSONObject(i)));
			}
			if (callback != null) {
				callback.onSuccess(200, messages);
			}
		}
	}

	/**
	 * GetMessageRunnable implementation of {@link RequestRunnable}. This class will ask the server for a particular message.
	 */
	static class GetMessageRunnable extends RequestRunnable<Message> {
		private String messageId;

		GetMessageRunnable(String messageId, ResponseHandler<Message> responseHandler) {
			super(responseHandler);
			this.messageId = messageId;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Message> callback) throws IOException {
			Device device = getDevice();
			JSONObject jsonObject = RequestRunnable.getApiClient().get(device.getMessagePath(messageId));
			try {
				// A response without a "message" object is reported through onFailure with status
				// 200.
				JSONObject messageJSON = jsonObject.getJSONObject("message");
				Message message = new Message(messageJSON);
				if (callback != null) {
					callback.onSuccess(200, message);
				}
			} catch (JSONException e) {
				if (callback != null) {
					callback.onFailure(200, new Error(e));
				}
			}
		}
	}

	/**
	 * GetInAppMessageRunnable implementation of {@link RequestRunnable}. This class will ask the server for an in-app message
	 * for the device.
	 */
	static class GetInAppMessageRunnable extends RequestRunnable<Message> {
		GetInAppMessageRunnable(ResponseHandler<Message> responseHandler) {
			super(responseHandler);
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Message> callback) throws IOException {
			Device device = getDevice();
			JSONObject jsonObject = RequestRunnable.getApiClient().get(device.getInAppMessagePath());
			try {
				// unread_count is optional; when present, it is stored before the message is
				// handled.
				if (jsonObject.has("unread_count")) {
					Integer unreadCount = jsonObject.getInt("unread_count");
					Message.setUnreadMessageCount(unreadCount);
				}
				// isNull is true both for a missing key and for JSON null; in either case the
				// callback receives success with a null message.
				if (jsonObject.isNull("message")) {
					if (callback != null) {
						callback.onSuccess(200, null);
					}
				} else {
					JSONObject messageJSON = jsonObject.getJSONObject("message");
					Message message = new Message(messageJSON);
					if (callback != null) {
						callback.onSuccess(200, message);
					}
				}
			} catch (JSONException e) {
				if (callback != null) {
					callback.onFailure(200, new Error(e));
				}
			}
		}
	}

	/**
	 * GetMessageFromNotificationIdRunnable implementation of {@link RequestRunnable}. This class will ask the server for a
	 * message for a notification id.
	 */
	static class GetMessageFromNotificationIdRunnable extends RequestRunnable<Message> {
		private String notificationId;
		/**
		 * Last message parsed by safeRun; getMessage returns it.
		 */
		private Message message;

		GetMessageFromNotificationIdRunnable(String notificationId, ResponseHandler<Message> responseHandler) {
			super(responseHandler);
			this.notificationId = notificationId;
		}


		/**
		 * On 404 a new device is registered by POST and cached, then the GET is retried once with
		 * that device's path. A second failure, or any other HTTP error, propagates.
		 */
		private JSONObject getMessageByNotificationId(Device device, String notificationId) throws IOException {
			JSONObject response;
			try {
				response = RequestRunnable.getApiClient().get(device.getNotificationMessagePath(notificationId));
			} catch (HttpResponseException e) {
				if (e.getStatusCode() == 404) {
					device = postDevice(new Device());
					device.cache();

					response = RequestRunnable.getApiClient().get(device.getNotificationMessagePath(notificationId));
				} else {
					throw e;
				}
			}
			return response;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Message> callback) throws IOException {
			// A fresh Device that already reports an id is used directly, without the cache or a
			// server lookup; otherwise getDevice resolves one.
			Device device = new Device();
			if (!device.hasDeviceId()) {
				device = getDevice();
			}
			JSONObject jsonObject = getMessageByNotificationId(device, notificationId);
			try {
				if (jsonObject.has("unread_count")) {
					Integer unreadCount = jsonObject.getInt("unread_count");
					Message.setUnreadMessageCount(unreadCount);
				}
				if (jsonObject.has("message")) {
					JSONObject messageJSON = jsonObject.getJSONObject("message");
					message = new Message(messageJSON);
					// Every fetched message is cached locally, push messages included.
					Carnival.getInstance().putCachedMessage(message);
					// Push messages are cached but not passed to onSuccess
					if ("push_message".equals(message.getType())) {
						if (callback != null) {
							callback.onSuccess(200, null);
						}
					} else {
						if (callback != null) {
							callback.onSuccess(200, message);
						}
					}
				} else {
					if (callback != null) {
						callback.onSuccess(200, null);
					}
				}
			} catch (JSONException e) {
				if (callback != null) {
					callback.onFailure(200, new Error(e));
				}
			}
		}

		/**
		 * Runs the request synchronously on the calling thread and returns the stored message. The
		 * field is only overwritten when a message is parsed, so it is null if none ever was.
		 */
		Message getMessage() {
			run();
			return message;
		}
	}

	/**
	 * RemoveAttributeRunnable implementation of {@link RequestRunnable}. This class will delete attribute from server.
	 */
	static class RemoveAttributeRunnable extends RequestRunnable<Void> {
		private String key;

		public RemoveAttributeRunnable(String key, @Nullable ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.key = key;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			Device device = new Device();
			// Sends the key with a null String value in merge mode.
			device.setAttribute(key, new Device.GenericAttribute<String>(null, String.class));
			saveDevice(device);

			if (callback != null) {
				callback.onSuccess(200, null);
			}
		}
	}

	/**
	 * PutAttributeMapOnDeviceRunnable implementation of {@link RequestRunnable}. This class will add a map of attributes to a
	 * device.
	 */
	static class PutAttributeMapOnDeviceRunnable extends RequestRunnable<Device> {
		private AttributeMap attributes;

		PutAttributeMapOnDeviceRunnable(AttributeMap attributes, ResponseHandler<Device> responseHandler) {
			super(responseHandler);
			this.attributes = attributes;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			Device device = new Device();
			// Every attribute in the map is copied onto a fresh Device before any save.
			Map<String, Device.Attribute> map = attributes.getAttributes();
			for (String key : map.keySet()) {
				Device.Attribute value = map.get(key);
				device.setAttribute(key, value);
			}

			// Merge rule 1 saves with PATCH and 2 with PUT. Any other value sends nothing, and the
			// callback receives the unsaved local Device.
			switch (attributes.getMergeRules()) {
				case 1:
					device = saveDevice(device, true);
					break;
				case 2:
					device = saveDevice(device, false);
					break;
				default:
					// Other merge rules skip the request
					break;
			}
			if (callback != null) {
				callback.onSuccess(200, device);
			}
		}
	}

	/**
	 * PutAttributesOnDeviceRunnable implementation of {@link RequestRunnable}. This class will add an attribute to a device.
	 */
	static class PutAttributesOnDeviceRunnable extends RequestRunnable<Device> {
		private String key;
		private Device.Attribute attribute;

		PutAttributesOnDeviceRunnable(String key, Device.Attribute attribute, ResponseHandler<Device> responseHandler) {
			super(responseHandler);
			this.key = key;
			this.attribute = attribute;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Device> callback) throws IOException {
			Device device = new Device();
			// A single attribute on a fresh Device, saved in merge mode; the returned, cached
			// device goes to the callback.
			device.setAttribute(key, attribute);
			device = saveDevice(device);
			if (callback != null) {
				callback.onSuccess(200, device);
			}
		}
	}

	/**
	 * Sets the user email on a fresh Device and saves it in merge mode; the callback receives no
	 * body.
	 */
	static class PutUserEmailRunnable extends RequestRunnable<Void> {
		private String userEmail;

		PutUserEmailRunnable(String userEmail, ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.userEmail = userEmail;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			Device device = new Device();
			device.setUserEmail(userEmail);
			saveDevice(device);
			if (callback != null) {
				callback.onSuccess(200, null);
			}
		}
	}

	/**
	 * Sets the user id on a fresh Device and saves it in merge mode; the callback receives no
	 * body.
	 */
	static class PutUserIdRunnable extends RequestRunnable<Void> {
		private String userId;

		PutUserIdRunnable(String userId, ResponseHandler<Void> responseHandler) {
			super(responseHandler);
			this.userId = userId;
		}

		@Override
		void safeRun(@Nullable ResponseHandler<Void> callback) throws IOException {
			Device device = new Device();
			device.setUserId(userId);
			saveDevice(device);
			if (callback != null) {
				callback.onSuccess(200, null);
			}
		}
	}
}
