/*
 * Wraps a SessionCore and passes each call straight through to it, so every event, bundle,
 * property and identifier request is answered by that core. The static open method gets a core
 * from SessionCore.getInstance with the given context, URL, key, token and initial bundle. It
 * returns the client that core supplies rather than building a new wrapper itself.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.core.SessionCore;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to a {@link SessionCore}.
 */
public class SessionClient {

    /**
     * Every method delegates to this core; the wrapper keeps no state of its own.
     */
    private final SessionCore session;

    public SessionClient(SessionCore session) {
        this.session = session;
    }

    public static SessionClient open(Context context, String apiUrl, String appKey,
                                      String appToken, Bundle initialParams) {
        return SessionCore
                .getInstance(context, apiUrl, appKey, appToken, initialParams)
                .getClient();
    }

    public void sendEvent(String eventName) {
        session.sendEvent(eventName);
    }

    public void sendEventWithParams(String eventName, String userId, Bundle params) {
        session.sendEventWithParams(eventName, userId, params);
    }

    public void clearEvent(String eventName) {
        session.clearEvent(eventName);
    }

    public long getTimestamp() {
        return session.getTimestamp();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    public String getDeviceId() {
        return session.getDeviceId();
    }

    public List<Bundle> getEvents(String eventFilter, String propertyFilter) {
        return session.getEvents(eventFilter, propertyFilter);
    }

    public String getAppVersion() {
        return session.getAppVersion();
    }

    public String getUserId() {
        return session.getUserId();
    }

    public String getToken() {
        return session.getToken();
    }

    public int getCount(String eventName) {
        return session.getCount(eventName);
    }

    public Map<String, Object> getProperties(String eventFilter, String propertyFilter, boolean includeSystem) {
        return session.getProperties(eventFilter, propertyFilter, includeSystem);
    }

    public void putEvent(String eventName, String timestamp, Bundle data) {
        session.putEvent(eventName, timestamp, data);
    }

    /**
     * Calls handleBundle with false and drops its return value; processBundle makes the same call
     * with true and returns the Bundle.
     */
    public void logBundle(Bundle data) {
        session.handleBundle(data, false);
    }

    public Bundle processBundle(Bundle data) {
        return session.handleBundle(data, true);
    }

    public void flushBundle(Bundle data) {
        session.flushBundle(data);
    }

    public void storeBundle(Bundle data) {
        session.storeBundle(data);
    }

    public void attachActivity(Activity activity, String id, String key) {
        session.attachActivity(activity, id, key);
    }

    public void setProperty(String key, String value, Object data) {
        session.setProperty(key, value, data);
    }
}
