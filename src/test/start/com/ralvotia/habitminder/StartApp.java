package com.ralvotia.habitminder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, for the phone and the watch app alike (not part of the test run):
 * starts the app in Robolectric from its
 * launcher intent, starts each activity the app asks for, and prints the resumed activity and the
 * texts it shows once the screen settles. -Dstart.intent.extras=key=value,... adds extras to the
 * launcher intent; -Dstart.prefs=key=true,... sets boolean preferences before the start;
 * -Dstart.healthconnect=true installs the Health Connect provider stand-in (phone app only).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pair : System.getProperty("start.prefs", "").split(",")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                app.getSharedPreferences("com.ralvotia.hm.pref", 0).edit().putBoolean(kv[0], Boolean.parseBoolean(kv[1])).commit();
            }
        }
        if (Boolean.getBoolean("start.healthconnect")) {
            // by name: the stand-in is in the phone app's test sources only
            Class<?> provider = Class.forName("androidx.health.connect.client.InMemoryHealthConnectClient");
            provider.getMethod("install", boolean.class).invoke(provider.getField("INSTANCE").get(null), true);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String pair : System.getProperty("start.intent.extras", "").split(",")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv[1]);
            }
        }
        ActivityController<? extends Activity> current = launch(intent);
        for (int step = 0; step < 20; step++) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            Activity old = current.get();
            current.pause();
            current = launch(next);
            old.isFinishing();
        }
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity shown = current.get();
        System.out.println("Resumed activity: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Starting " + type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
