/*
 * Builds the launcher activity under Robolectric and prints the screen a user would first see.
 * LHTabHost is created from the package's own launch intent. If it starts another activity at
 * once, that activity is built from the started intent and reported instead. After a location is
 * given, the test waits until the loading text leaves that screen, then prints the app name,
 * server.host(), the screen's class and each visible text.
 */
package com.jalvavex.JalvaVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvavex.JalvaVex.activity.LHTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start (README): the server replacement on 127.0.0.1, the app's "server" preference pointed
 * at it, then the manifest's launcher activity created by Robolectric with the real application.
 * Prints what the first screen shows. Not part of the test suite: mvn test -Dtest=Start
 */
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.NoSdkSandbox.class})
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LHTabHost.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Activity shown = launcher;
        // a guest's launcher opens the missions around at once
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            // Only the first started activity is followed. getComponent() is null for an intent
            // that names no class, and this line then throws.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            shown = c.setup().get();
        }
        giveLocation(52.52, 13.405);
        // This is a final copy because the lambda below cannot capture shown, which is reassigned
        // above.
        final Activity first = shown;
        final String loading = app.getString(R.string.loading_requests);
        waitFor("the first screen", () -> !visibleTexts(first.getWindow().getDecorView()).contains(loading));
        System.out.println("=== " + app.getString(R.string.app_name) + " on " + server.host() + " ===");
        System.out.println("screen: " + shown.getClass().getSimpleName());
        for (String text : visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
