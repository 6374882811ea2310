/*
 * Holds the helpers the Robolectric tests share: starting the library service, pumping the main
 * looper until a condition holds, and signing in through the real sign-in screen. Tests that read
 * from the library service call startLibrary first. waitFor is how every test waits for the app's
 * AsyncTasks and threads, and with a condition that never holds it serves as a timed pause that
 * still pumps the looper. signIn depends on both and fails unless HomeActivity's static sign-in
 * flag turns true.
 */
package cn.evvetia.starlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.radiowork.R;
import stubs.library.LibraryService;

/** What the job tests share: the library stand-in, waiting on the app's worker threads, and signing in. */
public final class TestSupport {
    /**
     * The account that signIn types into the sign-in form.
     */
    public static final String USER = "reader01";
    public static final String PASSWORD = "read2024";

    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    /** Starts the library service stand-in on port 80 (the hosts file points the service's hosts here). */
    public static void startLibrary() {
        // Port 80 matters because the service's host names resolve to this machine, as the comment
        // above says.
        try {
            LibraryService.start(80);
        } catch (java.net.BindException e) {
            // Another Robolectric sandbox of this test run (another configuration) serves it already.
        } catch (java.io.IOException e) {
            // Any other I/O failure stops the test at once instead of letting it time out later.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's worker threads do their part. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, because the app's worker threads run in real time and
        // not on Robolectric's clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs whatever the worker threads have posted, such as
            // onPostExecute, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep hands time to the worker threads; each round takes at least 20
                // ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it, and the wait
                // counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A last pump and check after the deadline, so work that finished in the final slice still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Signs in through the sign-in screen, as a user does, with the stand-in's account. */
    public static void signIn() {
        // Signing in calls the library service, so it is started first.
        startLibrary();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_nickname)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in result arrives on a worker thread; this waits up to 10 s for HomeActivity's
        // static mbLogin flag.
        if (!waitFor(() -> HomeActivity.mbLogin, 10000)) {
            throw new AssertionError("sign-in failed");
        }
    }
}
