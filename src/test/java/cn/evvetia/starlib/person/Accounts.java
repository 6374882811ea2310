/*
 * Helpers shared by the person-screen tests. fresh registers a new, unique user through
 * registerJson and checks the reply. signIn drives the real sign-in screen and then waits until
 * HomeActivity's static login fields name that user. signOut clears those fields. Login state
 * lives in statics that outlast one test, so the tests call signOut before and after each test to
 * keep one test's sign-in from satisfying another's wait.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.json.registerJson;

/** Test accounts: fresh users on the stand-in (so reader01 stays as it is), and signing in. */
public final class Accounts {
    public static final String PASSWORD = "abc123";

    private Accounts() {
    }

    /** A new user through the app's client: {name, phone, card}; a reader card, real name 王芳. */
    public static String[] fresh() {
        TestSupport.startLibrary();
        // Microseconds modulo 10^8 keep the last eight digits, and %08d pads them to eight
        // characters, so the value wraps every 100 seconds. For example, nanoTime 123456789012345
        // gives 123456789012, then 56789012, so the user is user56789012, the phone 13756789012
        // (eleven digits) and the card C56789012.
        String id = String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        String[] user = { "user" + id, "137" + id, "C" + id };
        String reply = new registerJson().registerRun(user[0], PASSWORD, "王芳", user[1], 2, user[2]);
        // A registration the service refuses fails the test here, before any screen is opened.
        assertEquals("200", new registerJson().GetStatus(reply));
        return user;
    }

    /** Signs in on the sign-in screen that start opens (null: opened on its own), as a user does. */
    public static loginActivity signIn(Intent start, String name, String password) {
        TestSupport.startLibrary();
        loginActivity login = Robolectric.buildActivity(loginActivity.class, start).setup().get();
        type(login, cn.evvetia.starlib.radiowork.R.id.et_nickname, name);
        type(login, cn.evvetia.starlib.radiowork.R.id.et_password, password);
        login.findViewById(cn.evvetia.starlib.radiowork.R.id.btn_login).performClick();
        // Both the flag and the matching name are required, so a sign-in left by some other user
        // does not end the wait; the wait gives up after 10000 ms.
        assertTrue(TestSupport.waitFor(() -> HomeActivity.mbLogin && name.equals(HomeActivity.sLoginName), 10000));
        return login;
    }

    /**
     * The id must name an EditText on that activity, or the cast throws.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Before and after each test: no one signed in, so that TestSupport.signIn waits for its own sign-in. */
    public static void signOut() {
        HomeActivity.mbLogin = false;
        HomeActivity.sLoginName = "";
        HomeActivity.sLoginId = "";
    }
}
