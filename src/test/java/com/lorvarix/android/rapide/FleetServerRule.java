/*
 * Runs a MockWebServer for one test as a JUnit rule and points the app at it through the
 * rapide.server.url property. Tests fill replies per mode before the app calls. The dispatcher
 * runs on the server's threads, records every request URL and answers from that map. Static
 * helpers drive the Robolectric main looper and build the fleet JSON bodies the tests hand out as
 * replies.
 */
package com.lorvarix.android.rapide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;
import org.koin.core.context.GlobalContext;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;

/** A local fleet server answering each mode with the reply a test sets, the app pointed at it. */
public class FleetServerRule extends ExternalResource {
    /**
     * Keyed by the mode query parameter. It is concurrent because the server's threads read it
     * while the test writes it, and a change takes effect on the very next request.
     */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, answered or not, so a test can also prove that nothing was
     * sent.
     */
    public final List<HttpUrl> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getRequestUrl());
                String body = replies.get(request.getRequestUrl().queryParameter("mode"));
                // A mode with no reply set gets HTTP status 500 and an empty body.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Set in before(), which runs ahead of each test's @Before methods, so activities built
        // afterwards already reach this server.
        System.setProperty("rapide.server.url", server.url("/").toString());
    }

    @Override
    protected void after() {
        // Stops the Koin context the app started, so the next test's application can start one
        // again.
        GlobalContext.INSTANCE.stop();
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LorvarixRapideParameters", Context.MODE_PRIVATE);
    }

    public List<HttpUrl> requests(String mode) {
        // A fresh list of the matching URLs in request order, empty if that mode was never called.
        List<HttpUrl> found = new CopyOnWriteArrayList<>();
        for (HttpUrl url : requests) {
            if (mode.equals(url.queryParameter("mode"))) {
                found.add(url);
            }
        }
        return found;
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of real time. Each round moves the looper clock 100 ms and
        // sleeps 5 ms, so server replies on other threads can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, runs the tasks that are already due, so work posted alongside
        // it finishes before the caller asserts.
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Lets the main looper run for a while of its own clock. */
    public static void idleFor(Duration duration) {
        // Moves only the looper clock, running whatever falls due, with no real waiting in
        // between.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static String vehicles(String groups) {
        return "{\"Type\":\"loadLiveVehicle\",\"Data\":[" + groups + "]}";
    }

    public static String group(String name, String pushpins) {
        return "{\"GroupId\":1,\"GroupName\":\"" + name + "\",\"InMiles\":false,\"Pushpins\":[" + pushpins + "]}";
    }

    /**
     * Values are joined into the JSON unescaped, so quotes or backslashes in them would break it.
     * SubTitle is derived from the id, and speed, address and temperature are fixed.
     */
    public static String pushpin(String id, String title, String date, String phone, double lat, double lng, String icon) {
        return "{\"Id\":\"" + id + "\",\"Title\":\"" + title + "\",\"SubTitle\":\"Driver " + id + "\",\"Date\":\"" + date
                + "\",\"Speed\":\"30 km/h\",\"Address\":\"1 High Street\",\"Phone\":\"" + phone + "\",\"Temp\":\"\",\"Latitude\":"
                + lat + ",\"Longitude\":" + lng + ",\"Icon\":\"" + icon + "\"}";
    }

    public static final String ERROR = "{\"Type\":\"Error\",\"Message\":\"Login failed\"}";
}
