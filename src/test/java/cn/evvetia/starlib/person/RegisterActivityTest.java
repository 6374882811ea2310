/*
 * Fills RegisterActivity's form with a new name and submits it. The screen must finish with the
 * success toast, and signing in with that name and password must then work, showing the account
 * reached the service.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class RegisterActivityTest {
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void aRegisteredUserSignsIn() {
        TestSupport.startLibrary();
        // The name is "new" plus the last eight digits of nanoTime, not zero-padded. For example,
        // 987654321012 gives new54321012. The card "R" + name is therefore as unique as the name;
        // the phone is the same on every run.
        String name = "new" + System.nanoTime() % 100000000L;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Accounts.type(register, R.id.et_username, name);
        Accounts.type(register, R.id.et_password, "pass2025");
        Accounts.type(register, R.id.et_recheck_password, "pass2025");
        Accounts.type(register, R.id.et_realname, "赵云");
        Accounts.type(register, R.id.et_phone, "13700000009");
        Accounts.type(register, R.id.et_cardid, "R" + name);
        register.findViewById(R.id.btn_register).performClick();
        // Finishing is awaited for up to 10000 ms, since the reply is not there when the click
        // returns.
        assertTrue(TestSupport.waitFor(register::isFinishing, 10000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Accounts.signIn(null, name, "pass2025");
    }
}
