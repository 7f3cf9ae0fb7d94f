/*
 * Drives the session end to end through SessionClient against a local HTTP server. The server logs
 * each request's key header and body and answers with whatever status the test last set. open
 * hands back the same client on each call, as the first test asserts.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The session through its client; its server is a small HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionClientTest {
    /** What the server got (key header, then body) and the status it answers next. */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * volatile because the server's handler thread reads it while the test thread writes it.
     */
    private static volatile int status = 200;
    /**
     * The server starts once, when the class is initialised, before any test runs.
     */
    private static final String url = startServer();

    private static String startServer() {
        try {
            // Port 0 lets the system choose a free port, which is read back below to build the
            // URL.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/events", exchange -> {
                int answer = status;
                // The key header, a space, then the body: with key1 the body starts at index 5,
                // which is why tests take substring(5).
                received.add(exchange.getRequestHeaders().getFirst("X-App-Key") + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SessionClient open() {
        Bundle params = new Bundle();
        params.putString("store", "test");
        return SessionClient.open(RuntimeEnvironment.getApplication(), url, "key1", "token1", params);
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void eventsAreCountedFoundByNameAndKeyAndCleared() {
        SessionClient session = open();
        // Later opens return the same client, whatever their arguments.
        assertSame(session, open());
        session.sendEvent("start");
        session.sendEventWithParams("level", "user7", bundle("colors", "7"));
        // Recorded with the given timestamp and stamped with user7, which the previous call set.
        session.putEvent("level", "1000", bundle("moves", "3"));
        assertEquals(1, session.getCount("start"));
        assertEquals(2, session.getCount("level"));
        assertEquals("7", session.getEvents("level", "colors").get(0).getString("colors"));
        assertEquals("1000", session.getEvents("level", "moves").get(0).getString("timestamp"));
        // The user id sticks to events recorded after sendEventWithParams.
        assertEquals("user7", session.getEvents("level", "moves").get(0).getString("userId"));
        session.clearEvent("level");
        // Clearing by name leaves other names alone.
        assertEquals(0, session.getCount("level"));
        assertEquals(1, session.getCount("start"));
    }

    @Test
    public void propertiesComeFromEventsAndWithSystemFromTheSession() {
        SessionClient session = open();
        session.putEvent("prefs", "1", bundle("sound", "on"));
        session.putEvent("prefs", "2", bundle("sound", "off"));
        session.setProperty("theme", "dark", null);
        Map<String, Object> properties = session.getProperties("prefs", "sound", false);
        // With a property filter only that key is copied, and the later off replaces on.
        assertEquals(Map.of("sound", "off"), properties);
        Map<String, Object> all = session.getProperties("prefs", null, true);
        assertEquals("off", all.get("sound"));
        // With no property filter, the last prefs event's own timestamp entry also comes through.
        assertEquals("2", all.get("timestamp"));
        assertEquals("dark", all.get("theme"));
        assertEquals("test", all.get("store"));
        assertEquals(session.getSessionId(), all.get("sessionId"));
        assertEquals("1.0", all.get("appVersion"));
    }

    @Test
    public void processBundleReturnsTheRecordedEventAndLogBundleNothing() {
        SessionClient session = open();
        // processBundle hands back the recorded event, with a timestamp added since the bundle had
        // none.
        Bundle event = session.processBundle(bundle("event", "bought"));
        assertEquals("bought", event.getString("event"));
        assertTrue(event.containsKey("timestamp"));
        session.logBundle(bundle("event", "bought"));
        // logBundle returns nothing but still records, so the name counts twice.
        assertEquals(2, session.getCount("bought"));
    }

    @Test
    public void flushPostsKeptBundlesAndKeepsThemWhenTheServerFails() throws Exception {
        SessionClient session = open();
        // The first post is answered with 500, so nothing is dropped.
        status = 500;
        session.storeBundle(bundle("event", "kept"));
        session.flushBundle(bundle("event", "first"));
        // The flush runs in the background; poll waits up to five seconds for the request to
        // arrive.
        String failed = received.poll(5, TimeUnit.SECONDS);
        assertTrue(failed.startsWith("key1 "));
        status = 200;
        session.flushBundle(bundle("event", "second"));
        JSONObject sent = new JSONObject(received.poll(5, TimeUnit.SECONDS).substring(5));
        assertEquals(session.getSessionId(), sent.getString("sessionId"));
        // kept, first and second: the failed post's two bundles plus the new one, in stored order.
        assertEquals(3, sent.getJSONArray("bundles").length());
        assertEquals("kept", sent.getJSONArray("bundles").getJSONObject(0).getString("event"));
        session.flushBundle(bundle("event", "third"));
        JSONObject after = new JSONObject(received.poll(5, TimeUnit.SECONDS).substring(5));
        // Only third, since the successful post emptied the kept list.
        assertEquals(1, after.getJSONArray("bundles").length());
        // No request was made beyond the three flushes.
        assertNull(received.poll());
    }
}
