/*
 * Feeds UserPositionWatcher location fixes through Robolectric's location manager and checks which
 * ones replace its stored position. A newer and more accurate fix does, while a much less accurate
 * one or an older one does not, and the callback count follows only the accepted fix.
 */
package com.lorvarix.android.rapide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorvarix.common.UserPositionWatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UserPositionWatcherTest {
    @After
    public void tearDown() {
        // Stops any Koin context the application started, so later tests can start one again.
        GlobalContext.INSTANCE.stop();
    }

    private static Location fix(String provider, double latitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void betterFixReplacesStoredOneAndCallsBackWhileWorseOneDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This stored network fix, latitude 10 with 50 m accuracy, is the one start() reports
        // before any update arrives.
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10, 50, 1_000_000));
        AtomicInteger calls = new AtomicInteger();
        UserPositionWatcher watcher = new UserPositionWatcher(context, calls::incrementAndGet, 0, 0).start();
        assertEquals(10, watcher.getCurrentLatitude(), 0);

        // This fix is 10 s newer and accurate to 5 m, so it replaces latitude 10 with 20, and the
        // callback count is 1 afterwards.
        shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER, 20, 5, 1_010_000));
        // Updates are delivered on the main looper, so the looper is run before each assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, watcher.getCurrentLatitude(), 0);
        assertEquals(1, calls.get());

        // This fix is 10 s newer but accurate to only 400 m, so latitude 20 stays.
        shadow.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30, 400, 1_020_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, watcher.getCurrentLatitude(), 0);
        // This fix is accurate to 5 m but 210 s older than the stored one, so it is rejected too,
        // and the count stays 1.
        shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40, 5, 800_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, watcher.getCurrentLatitude(), 0);
        assertEquals(1, calls.get());
        watcher.stop();
    }
}
