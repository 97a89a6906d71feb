/*
 * Drives the app from its login screen through every activity it goes on to open, printing the
 * visible texts and saving screenshots. main runs the nested Screen test through JUnitCore,
 * because Robolectric only works under its own runner. Screen.start fills in the credentials when
 * they are given and clicks Login. settle then follows each started activity until none opens
 * another, and show dumps the final view tree through print and draws it into a PNG.
 */
package com.lorvarix.android.rapide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvarix.android.rapide.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: opens the launcher activity under Robolectric with MainApp, optionally types
 * a login and a password and presses Login, prints the texts on screen and writes PNGs under target/.
 * The properties start.login and start.password give the login (none: the login screen only), and
 * rapide.server.url the server.
 */
public class AppStart {
    /**
     * Prints each failure's stack trace, then exits with 0 only if the test passed, so a calling
     * script can check the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes View.draw render real pixels, so the saved PNGs show the actual
     * screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void start() throws IOException {
            LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Activity shown = settle(loginScreen);
            String login = System.getProperty("start.login", "");
            String password = System.getProperty("start.password", "");
            // Without a login only the login screen is captured. With one, the filled-in form is
            // saved first and then whatever Login leads to.
            if (!login.isEmpty()) {
                ((EditText) loginScreen.findViewById(R.id.txt_loginUsrName)).setText(login);
                ((EditText) loginScreen.findViewById(R.id.txt_loginUsrPwd)).setText(password);
                show(loginScreen, "login");
                loginScreen.findViewById(R.id.btn_login).performClick();
                shown = settle(loginScreen);
            }
            // The file is named "login" whenever no other activity opened, so after a refused
            // login the second screenshot overwrites the filled-in one.
            show(shown, shown == loginScreen ? "login" : "main");
        }

        /** Lets the app talk to the server; returns the activity it opened, if any. */
        private static Activity settle(Activity activity) {
            // Forty rounds of 100 ms looper time plus 50 ms of real sleep give network calls about
            // two seconds of real time to answer. Meanwhile the looper clock moves on four
            // seconds.
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper(Duration.ofMillis(100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Only the first pending start is followed. The new activity is built from that same
            // intent, so its extras reach it, and it is settled in turn, so a chain of starts ends
            // at the last activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            try {
                Activity opened = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                return settle(opened);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void show(Activity activity, String name) throws IOException {
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            print(root);
            // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
            // height, which a view that was never laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // White fill, so the parts the views leave transparent come out white in the PNG.
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws and the run
            // fails.
            File png = new File("target", "screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== written " + png.getAbsolutePath());
        }

        private static void print(View view) {
            // Skips invisible and gone views together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                // An empty field prints its hint in brackets instead, so input boxes still appear
                // in the dump.
                if (text.length() > 0) {
                    System.out.println(text);
                } else if (hint != null) {
                    System.out.println("[" + hint + "]");
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
