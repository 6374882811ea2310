/*
 * Runs password recovery end to end for a fresh user. ForgetPasswordActivity takes the user's card
 * and real name, must finish, and must start FindPasswordActivity carrying the name. That screen
 * takes the registered phone and a new password. Signing in with the new password then proves the
 * service kept it.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void theRecoveredPasswordSignsIn() {
        String[] user = Accounts.fresh();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        forget.findViewById(R.id.reader_card).performClick();
        // user[2] is the card fresh registered, so the service can match it to the real name typed
        // next.
        Accounts.type(forget, R.id.et_cardid, user[2]);
        Accounts.type(forget, R.id.et_username, "王芳");
        forget.findViewById(R.id.btn_password_next).performClick();
        // The screen is waited for rather than checked at once, giving it up to 10000 ms to get
        // its answer and close.
        assertTrue(TestSupport.waitFor(forget::isFinishing, 10000));
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王芳", next.getStringExtra("name"));

        // The started intent is passed on unchanged, so the second screen receives the name extra
        // checked above.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();
        // user[1] is the phone fresh registered; recovery is expected to match it against the
        // account found by card and name.
        Accounts.type(find, R.id.et_phone, user[1]);
        Accounts.type(find, R.id.et_new_password, "found2026");
        Accounts.type(find, R.id.et_recheck_password, "found2026");
        find.findViewById(R.id.btn_password_next).performClick();
        assertTrue(TestSupport.waitFor(find::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // With a null intent signIn opens the sign-in screen itself; the old password abc123 is
        // not tried.
        Accounts.signIn(null, user[0], "found2026");
    }
}
