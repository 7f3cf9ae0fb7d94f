/*
 * Keeps one process-wide session. getInstance builds the single core, which records events as
 * Bundles in memory and answers counts, lookups and merged property maps from them. It also keeps
 * separate bundles that flushBundle posts as JSON to apiUrl. Every read or write of the event
 * list, properties, kept bundles and userId goes through the core's monitor, and flushes run one
 * after another on a single background thread.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.session.SessionClient;
import app.tasks.Tasks;

/**
 * The session of this process: its values, the events recorded in it, its properties and the
 * bundles kept for the server at apiUrl. What changes is read and written under the core's lock.
 */
public class SessionCore {

    /**
     * Set once by getInstance under the class lock and never cleared, so the first caller's URL,
     * key, token and parameters hold for the whole process.
     */
    private static SessionCore instance;

    private final Context context;
    private final String apiUrl;
    private final String appKey;
    private final String appToken;
    private final Bundle initialParams;
    private final SessionClient client;
    /**
     * A fresh random UUID each time a core is built; with the single instance it names the session
     * for the life of the process.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Creation time of the core in milliseconds, sent as the body's timestamp in every flush,
     * unlike the per-event timestamps.
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * Events in the order recorded; getProperties relies on this order so that later events win on
     * shared keys.
     */
    private final List<Bundle> events = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Bundles waiting to be posted; they are not events and never show up in getEvents or
     * getCount.
     */
    private final List<Bundle> keptBundles = new ArrayList<>();
    /**
     * One thread, so flushes post in the order they were asked for and never overlap.
     */
    private final Executor flushExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stamped onto each event recorded while non-null; only sendEventWithParams changes it.
     */
    private String userId;

    private SessionCore(Context context, String apiUrl, String appKey, String appToken, Bundle initialParams) {
        // The application context outlives any activity passed in, so the singleton holds no
        // activity.
        this.context = context.getApplicationContext();
        this.apiUrl = apiUrl;
        this.appKey = appKey;
        this.appToken = appToken;
        // A null start bundle becomes empty so that getProperties can iterate it without a check.
        this.initialParams = initialParams == null ? new Bundle() : initialParams;
        // Built last, after every field is set, since the client is handed this core.
        this.client = new SessionClient(this);
    }

    /**
     * Makes the core on the first call; later calls return it and ignore their arguments.
     */
    public static synchronized SessionCore getInstance(Context context, String apiUrl, String appKey,
                                                       String appToken, Bundle initialParams) {
        if (instance == null) {
            instance = new SessionCore(context, apiUrl, appKey, appToken, initialParams);
        }
        return instance;
    }

    public SessionClient getClient() {
        return client;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package is not found; getProperties then maps appVersion to null.
            return null;
        }
    }

    public String getToken() {
        return appToken;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /**
     * Records an event: the entries of data, then its name, its timestamp (now when null) and the
     * user id when known.
     */
    private synchronized Bundle record(String eventName, String eventTimestamp, Bundle data) {
        Bundle event = new Bundle();
        if (data != null) {
            // Data goes in first so the entries written after it replace any same-named keys; for
            // example, data holding event=x recorded under the name y ends up with event=y.
            event.putAll(data);
        }
        event.putString("event", eventName);
        // A caller's timestamp is kept as the string given; otherwise the current time in
        // milliseconds is stored as a decimal string.
        event.putString("timestamp", eventTimestamp != null ? eventTimestamp : String.valueOf(System.currentTimeMillis()));
        if (userId != null) {
            event.putString("userId", userId);
        }
        // The stored Bundle is the one returned, so a caller of handleBundle holds the live event.
        events.add(event);
        return event;
    }

    public void sendEvent(String eventName) {
        record(eventName, null, null);
    }

    public synchronized void sendEventWithParams(String eventName, String userId, Bundle params) {
        // Setting userId and recording under one lock means this event and every later one carry
        // the new id; a null id stops the stamping.
        this.userId = userId;
        record(eventName, null, params);
    }

    public void putEvent(String eventName, String timestamp, Bundle data) {
        record(eventName, timestamp, data);
    }

    public synchronized void clearEvent(String eventName) {
        // eventName must not be null, since equals is called on it.
        events.removeIf(event -> eventName.equals(event.getString("event")));
    }

    public int getCount(String eventName) {
        // No property filter, so every event with this name counts; a null name counts all events.
        return getEvents(eventName, null).size();
    }

    /**
     * The events named eventFilter that hold the key propertyFilter; a null filter matches all.
     */
    public synchronized List<Bundle> getEvents(String eventFilter, String propertyFilter) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle event : events) {
            if ((eventFilter == null || eventFilter.equals(event.getString("event")))
                    && (propertyFilter == null || event.containsKey(propertyFilter))) {
                found.add(event);
            }
        }
        // A new list, so callers can iterate it while the core changes; the Bundles in it are the
        // stored ones.
        return found;
    }

    /**
     * The entries of the matching events, later events winning; with includeSystem also the
     * initial parameters, the properties set and the session's values.
     */
    public synchronized Map<String, Object> getProperties(String eventFilter, String propertyFilter, boolean includeSystem) {
        Map<String, Object> found = new HashMap<>();
        // Layers go in rising priority: initial parameters, then set properties, then the
        // session's own values, then event entries.
        if (includeSystem) {
            for (String key : initialParams.keySet()) {
                found.put(key, initialParams.get(key));
            }
            found.putAll(properties);
            found.put("sessionId", sessionId);
            found.put("deviceId", getDeviceId());
            found.put("appVersion", getAppVersion());
            // A null userId is still put, so the key exists with a null value.
            found.put("userId", userId);
        }
        // Events arrive in recorded order, so for a shared key the last event wins: sound=on then
        // sound=off gives off. With no property filter, the event and timestamp keys of the last
        // matching event also override.
        for (Bundle event : getEvents(eventFilter, propertyFilter)) {
            for (String key : event.keySet()) {
                // With a property filter only that one key is copied, not the rest of the matching
                // event.
                if (propertyFilter == null || propertyFilter.equals(key)) {
                    found.put(key, event.get(key));
                }
            }
        }
        return found;
    }

    public synchronized void setProperty(String key, String value, Object data) {
        // A non-null data object wins over the string value; setProperty("theme", "dark", null)
        // stores "dark".
        properties.put(key, data != null ? data : value);
    }

    /**
     * Records data as an event named by its "event" entry; returns that event when returnResult
     * is true, else null.
     */
    public Bundle handleBundle(Bundle data, boolean returnResult) {
        // data must not be null. Its own event and timestamp entries become the name and time, so
        // a bundle with no timestamp gets the current time.
        Bundle event = record(data.getString("event"), data.getString("timestamp"), data);
        return returnResult ? event : null;
    }

    public void attachActivity(Activity activity, String id, String key) {
        Bundle data = new Bundle();
        data.putString("activity", activity.getClass().getName());
        data.putString("id", id);
        data.putString("key", key);
        record("activity", null, data);
    }

    public synchronized void storeBundle(Bundle data) {
        // Kept only for flushing; nothing here turns it into an event.
        keptBundles.add(data);
    }

    /**
     * Keeps data with the other bundles, then posts them all in the background; they are dropped
     * once the server answers 2xx, and kept for the next flush otherwise.
     */
    public void flushBundle(Bundle data) {
        // Stored before scheduling, so bundles left by a failed earlier flush go out together with
        // this one in the next post.
        storeBundle(data);
        Tasks.callInBackground(flushExecutor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException, JSONException {
                List<Bundle> sent;
                JSONObject body = new JSONObject();
                // The snapshot and the session values are read under the lock, while JSON building
                // and the network call happen outside it, so other threads are not held up by the
                // post.
                synchronized (SessionCore.this) {
                    sent = new ArrayList<>(keptBundles);
                    body.put("sessionId", sessionId);
                    body.put("deviceId", getDeviceId());
                    body.put("appVersion", getAppVersion());
                    body.put("userId", userId);
                    body.put("timestamp", timestamp);
                }
                JSONArray bundles = new JSONArray();
                for (Bundle bundle : sent) {
                    JSONObject entries = new JSONObject();
                    for (String key : bundle.keySet()) {
                        // JSONObject.wrap turns each Bundle value into a JSON-compatible value.
                        entries.put(key, JSONObject.wrap(bundle.get(key)));
                    }
                    bundles.put(entries);
                }
                body.put("bundles", bundles);
                // A non-2xx answer returns false and an IOException fails the task; either way
                // keptBundles is left as is for the next flush.
                if (!post(body.toString())) {
                    return false;
                }
                synchronized (SessionCore.this) {
                    // Only the bundles in the snapshot are removed, so any stored while the post
                    // was under way stay. For example, kept and first fail with a 500, then second
                    // is posted with all three and the list empties.
                    keptBundles.removeAll(sent);
                }
                return true;
            }
        });
    }

    /**
     * POSTs the JSON body to apiUrl with the app key and token in headers; true on a 2xx answer.
     */
    private boolean post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-App-Key", appKey);
            connection.setRequestProperty("X-App-Token", appToken);
            // The stream is closed before the response code is read, which ends the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status from 200 through 299 counts as delivered.
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
