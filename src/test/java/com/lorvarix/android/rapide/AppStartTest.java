/*
 * Checks that a launch under Robolectric uses MainApp, that setting up the login screen leaves a
 * Koin context running, and that the login button reads "Log in".
 */
package com.lorvarix.android.rapide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.lorvarix.android.rapide.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        // Koin's global context outlives the test, so it is stopped here so that the next test's
        // application can start it again.
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void launcherOpensLoginScreenWithKoinStarted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        assertEquals("Log in", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
    }
}
