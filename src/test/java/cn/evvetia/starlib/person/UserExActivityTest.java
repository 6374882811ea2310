/*
 * Walks the user centre UserExActivity through its cycle. It must be declared so that an intent
 * resolves to it. While no one is signed in, its first row must invite sign-in and open the
 * sign-in screen. After a sign-in and a resume, it must start a fresh copy of itself that shows
 * the signed-in row. From there the password and phone screens are driven. The service's login
 * reply, asked with the new password, must carry the new phone. The steps depend on their order,
 * since each later one uses the password set before it.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.json.registerJson;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class UserExActivityTest {
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void opensByIntentAndItsRowsAndButtonsWork() throws Exception {
        String[] user = Accounts.fresh();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserExActivity.class);
        // resolveActivity returns null for an activity the manifest does not declare, so this
        // shows other screens can start the centre by intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
        ActivityController<UserExActivity> controller = Robolectric.buildActivity(UserExActivity.class, open).setup();
        UserExActivity centre = controller.get();
        ListView rows = centre.findViewById(R.id.main_layout_id);
        assertEquals("用户登录", rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        // The intent that the row click started is handed to signIn, so the sign-in screen opens
        // exactly as the centre opens it.
        Accounts.signIn(shadowOf(centre).getNextStartedActivity(), user[0], Accounts.PASSWORD);
        // Only a pause and resume after the sign-in make the centre start its replacement, which
        // the next lines pick up.
        controller.pause().resume();
        Intent again = shadowOf(centre).getNextStartedActivity();
        assertEquals(UserExActivity.class.getName(), again.getComponent().getClassName());

        // A new instance is built from that intent, because the old one still shows the row from
        // before the sign-in.
        centre = Robolectric.buildActivity(UserExActivity.class, again).setup().get();
        rows = centre.findViewById(R.id.main_layout_id);
        assertEquals("已登录", rows.getAdapter().getItem(0));
        centre.findViewById(R.id.btn_change_password).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        passwordModifyActivity password = Robolectric.buildActivity(passwordModifyActivity.class, next).setup().get();
        // Accounts.PASSWORD is what fresh registered, so the old-password check can pass.
        Accounts.type(password, R.id.et_oldPw, Accounts.PASSWORD);
        Accounts.type(password, R.id.et_newPw, "reset99");
        Accounts.type(password, R.id.et_checkNewPw, "reset99");
        password.findViewById(R.id.btn_return).performClick();
        assertTrue(TestSupport.waitFor(password::isFinishing, 10000));

        centre.findViewById(R.id.btn_change_phone).performClick();
        next = shadowOf(centre).getNextStartedActivity();
        modifyActivity phone = Robolectric.buildActivity(modifyActivity.class, next).setup().get();
        // This screen is told the account by the user name typed here, and its submit button
        // carries the id btn_register.
        Accounts.type(phone, R.id.et_username, user[0]);
        Accounts.type(phone, R.id.et_phone, "13611112222");
        phone.findViewById(R.id.btn_register).performClick();
        assertTrue(TestSupport.waitFor(phone::isFinishing, 10000));

        // The login succeeds only if the password change to reset99 was kept, and Items[0].Phone
        // then shows the phone change was kept too.
        String reply = new registerJson().loginRun(user[0], "reset99");
        assertEquals("13611112222", new JSONObject(reply).getJSONArray("Items").getJSONObject(0).getString("Phone"));
    }
}
