/*
 * Checks that PersonCenterActivity's first row and its sign-out button follow the account state in
 * place. Signed in, row 0 reads "已登录", row 1 opens modifyActivity and the button is visible.
 * Signing out changes the row and hides the button. Signing in again through loginActivity brings
 * both back without building the screen again.
 */
package cn.evvetia.starlib.MainUI.Person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.person.Accounts;
import cn.evvetia.starlib.person.loginActivity;
import cn.evvetia.starlib.person.modifyActivity;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest {
    /**
     * Running before and after each test keeps a signed-in account from leaking into any other
     * test.
     */
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void rowsFollowSignInAndSignOut() {
        TestSupport.signIn();
        PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
        ListView rows = centre.findViewById(R.id.main_layout_id);
        View signOut = centre.findViewById(R.id.resetLogin);
        assertEquals("已登录", rows.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, signOut.getVisibility());
        shadowOf(rows).performItemClick(1);
        assertEquals(modifyActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // The sign-out click clears HomeActivity.mbLogin and updates the same list and button
        // rather than starting a new screen.
        signOut.performClick();
        assertFalse(HomeActivity.mbLogin);
        assertEquals("用户登录", rows.getAdapter().getItem(0));
        assertEquals(View.INVISIBLE, signOut.getVisibility());

        shadowOf(rows).performItemClick(0);
        Intent login = shadowOf(centre).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        // Accounts.signIn completes the login screen from its Intent; it must finish by itself
        // within 5000 ms and start nothing further.
        loginActivity screen = Accounts.signIn(login, TestSupport.USER, TestSupport.PASSWORD);
        assertTrue(TestSupport.waitFor(screen::isFinishing, 5000));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The centre, still the same instance, shows the signed-in row again after the login
        // screen finishes.
        assertEquals("已登录", rows.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, signOut.getVisibility());
    }
}
