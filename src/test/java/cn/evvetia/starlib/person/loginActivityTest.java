/*
 * Tests the sign-in screen and the local user store. A good sign-in must set HomeActivity's name
 * and id and leave the name and password in UserExActivity.mUserDataManager. A wrong password must
 * show the service's failure toast, keep the screen open and sign no one in. Malformed input must
 * be refused by the screen itself. UserDataManager on its own must insert, find and delete a user.
 */
package cn.evvetia.starlib.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class loginActivityTest {
    @Before
    @After
    public void signedOut() {
        Accounts.signOut();
    }

    @Test
    public void signInSetsTheUserAndStoresIt() {
        TestSupport.signIn();
        assertEquals(TestSupport.USER, HomeActivity.sLoginName);
        assertEquals("1", HomeActivity.sLoginId);
        // findUserByNameAndPwd gives 1 for a stored name and password pair and 0 otherwise (see
        // the last test), so 1 means the sign-in stored the user locally.
        assertEquals(1, UserExActivity.mUserDataManager.findUserByNameAndPwd(TestSupport.USER, TestSupport.PASSWORD));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        TestSupport.startLibrary();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        Accounts.type(login, R.id.et_nickname, TestSupport.USER);
        // read2025 has eight characters, mixing letters and digits, so it passes the screen's own
        // checks and the refusal must come from the service.
        Accounts.type(login, R.id.et_password, "read2025");
        login.findViewById(R.id.btn_login).performClick();
        // The toast comes only after the reply, so it is polled for. String.valueOf turns a
        // missing toast (null) into "null", so startsWith never throws while waiting.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"), 10000));
        assertEquals("登录失败:用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(HomeActivity.mbLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInInputChecks() {
        // Together these cases pin the rule: at least one letter and one digit and nothing else.
        // Spaces are refused, and so are Chinese characters, even though Character.isLetter counts
        // them as letters.
        assertTrue(RegisterActivity.isLettersAndDigits("read2024"));
        assertFalse(RegisterActivity.isLettersAndDigits("20242024"));
        assertFalse(RegisterActivity.isLettersAndDigits("readread"));
        assertFalse(RegisterActivity.isLettersAndDigits("read 2024"));
        assertFalse(RegisterActivity.isLettersAndDigits("读者read2024"));
        // the screen refuses before asking the service: empty name, under 6, not letters and digits
        assertEquals("请输入用户名", refusal("", "read2024"));
        assertEquals("请确认6位密码", refusal(TestSupport.USER, "re202"));
        assertEquals("密码中应包含字母和数字", refusal(TestSupport.USER, "20242024"));
        // None of the refusals reached a sign-in.
        assertFalse(HomeActivity.mbLogin);
    }

    /**
     * Opens a new sign-in screen, submits, and runs the main looper's queued tasks so a toast
     * posted by the click is shown before it is read. It waits for nothing else, because these
     * refusals come before any request.
     */
    private static String refusal(String name, String password) {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        Accounts.type(login, R.id.et_nickname, name);
        Accounts.type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void userDataManagerStoresAndFindsAUser() {
        UserDataManager users = new UserDataManager(RuntimeEnvironment.getApplication());
        // openDataBase is called before the first query.
        users.openDataBase();
        // This gives 0 while the pair is absent and 1 once it is inserted. A right name with a
        // wrong password (303) also gives 0.
        assertEquals(0, users.findUserByNameAndPwd("someone", "abc123"));
        users.insertUserData(new UserData("someone", "abc123", "7"));
        assertEquals(1, users.findUserByNameAndPwd("someone", "abc123"));
        assertEquals(0, users.findUserByNameAndPwd("someone", "abc124"));
        // Delete goes by name alone and returns true when it succeeds; the pair is then not found
        // again.
        assertTrue(users.deleteUserDatabyname("someone"));
        assertEquals(0, users.findUserByNameAndPwd("someone", "abc123"));
    }
}
