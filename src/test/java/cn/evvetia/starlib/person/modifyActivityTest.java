/*
 * Signs in a fresh user, then changes the nickname and address on modifyActivity and the password
 * on passwordModifyActivity. It reads the account back through registerJson.loginRun with the new
 * password. That login works only if the password change was kept. The record must hold the new
 * nickname and address, and the phone, never typed on these screens, must still be the one fresh
 * registered.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class modifyActivityTest {
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void profileAndPasswordChangesAreKept() throws Exception {
        String[] user = Accounts.fresh();
        // passwordModifyActivity is given no user name here, so this sign-in is what ties its
        // change to the fresh account.
        Accounts.signIn(null, user[0], Accounts.PASSWORD);

        modifyActivity modify = Robolectric.buildActivity(modifyActivity.class).setup().get();
        Accounts.type(modify, R.id.et_username, user[0]);
        Accounts.type(modify, R.id.et_nickname, "新昵称");
        Accounts.type(modify, R.id.et_addr, "杭州市西湖区");
        modify.findViewById(R.id.btn_register).performClick();
        // Each screen finishes only once its change has been answered, so waiting here keeps the
        // password change from running before the profile update.
        assertTrue(TestSupport.waitFor(modify::isFinishing, 10000));

        passwordModifyActivity password = Robolectric.buildActivity(passwordModifyActivity.class).setup().get();
        Accounts.type(password, R.id.et_oldPw, Accounts.PASSWORD);
        Accounts.type(password, R.id.et_newPw, "change77");
        Accounts.type(password, R.id.et_checkNewPw, "change77");
        password.findViewById(R.id.btn_return).performClick();
        assertTrue(TestSupport.waitFor(password::isFinishing, 10000));

        String reply = new registerJson().loginRun(user[0], "change77");
        // Items[0] is the account record that the login reply carries.
        JSONObject stored = new JSONObject(reply).getJSONArray("Items").getJSONObject(0);
        assertEquals("新昵称", stored.getString("NickName"));
        assertEquals("杭州市西湖区", stored.getString("Address"));
        assertEquals(user[1], stored.getString("Phone"));
    }
}
