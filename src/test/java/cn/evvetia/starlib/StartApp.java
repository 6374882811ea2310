/*
 * Runs the app from its launcher intent inside Robolectric and follows each activity it starts,
 * one after another, until a screen starts no more. Each screen gets two seconds of main-looper
 * time so its worker threads and posted work can finish before the next intent is taken. Then the
 * last screen's class, its title and the visible part of its view tree are printed.
 */
package cn.evvetia.starlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do (README, "Start the app"): with the library stand-in running, it launches the
 * manifest's MAIN/LAUNCHER activity, follows the screens it opens, lets the main looper run and prints what the
 * screen shows. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startLibrary();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager gives the manifest's launcher activity as an intent; the loop below
        // treats every later started intent the same way.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // A condition that never holds makes this a fixed two-second pump of the main looper.
            TestSupport.waitFor(() -> false, 2000);
            // When the screen started no activity this gives null, and the loop ends with that
            // screen as the last one.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        try {
            // Only positive ids are looked up as resource entry names; views with no id print no
            // name.
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Resources.NotFoundException e) {
            // a view id made at run time
        }
        // Any TextView subclass, buttons and edit fields included, prints its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Layouts with neither an id nor text are not printed, but their children still are, each
        // level indented two more spaces.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
