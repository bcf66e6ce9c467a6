package com.galvador.lebaraselfident;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.StandInServer;

/**
 * Starts the app: the stand-in servers on 127.0.0.1, services.base.url pointed at them, then the
 * launcher under Robolectric. It follows the activities the app starts by itself, prints each
 * screen and what it shows, and ends there (the next step is the user's).
 * <p>
 * Run with {@code mvn -B -q test -Dtest=AppStart} (surefire's default includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
        System.out.println("Stand-in servers on " + server.baseUrl());
        try {
            Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            while (screen != null) {
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
                show(screen.getWindow().getDecorView());
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                if (asked != null) {
                    System.out.println("  asks for: " + Arrays.toString(asked.requestedPermissions));
                }
                screen = next();
            }
        } finally {
            server.stop();
            System.clearProperty("services.base.url");
        }
    }

    /** The next activity the app started, built as Android would; null when it started none. */
    private static Activity next() throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the web pages and texts on show. */
    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
