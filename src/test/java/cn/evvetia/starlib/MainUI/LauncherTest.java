/*
 * Checks how the app starts: the launcher resolves to HomeActivity, and a first start opens
 * privacyActivity for consent. Accepting stores 1 under "count", shows FirstPage in the bottom
 * navigation and creates the speech engine once; refusing finishes both screens and stores
 * nothing. MainUIActivity and the older MainActivity menu are checked the same way. setUp resets
 * HomeActivity's static fields so every test begins as a first start; storedCount reads the stored
 * consent and shownFragment reads the destination on screen.
 */
package cn.evvetia.starlib.MainUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evvetia.blc.radio.SelectRadioPageActivity;
import cn.evvetia.starlib.MainUI.Fragment.EAudioEtFragment;
import cn.evvetia.starlib.MainUI.Fragment.EBookFragment;
import cn.evvetia.starlib.MainUI.Fragment.FirstPage;
import cn.evvetia.starlib.MainUI.Fragment.RadioPlayerFragment;
import cn.evvetia.starlib.MainUI.Fragment.UserCenterFragment;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.daisyWork.Daisy_onlineDirActivity;
import cn.evvetia.starlib.onlinereader.EBook_ClassifyActivity;
import cn.evvetia.starlib.radiowork.MainActivity;
import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // HomeActivity keeps this state in static fields that outlive any one activity, so each is
        // reset here or an earlier test's start would decide what this test sees.
        HomeActivity.preferences = null;
        HomeActivity.mMainHandler = null;
        HomeActivity.mMainActivity = null;
        HomeActivity.privacyCount = 0;
        HomeActivity.tts = null;
        TestSupport.startLibrary();
    }

    /**
     * Reads the int "count" from the "count" preferences file, with 0 when it is absent: 1 after
     * consent is accepted, 0 after a refusal.
     */
    private int storedCount() {
        return context.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0);
    }

    private static Fragment shownFragment(AppCompatActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The nav host's child manager treats the destination on screen as its primary navigation
        // fragment.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void launcherIntentResolvesToHomeActivity() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        // setPackage limits the lookup to this app, so the launcher entry must name HomeActivity.
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void acceptingConsentBuildsTheNavigationAndASecondStartSkipsIt() {
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // No "count" is stored yet, so the first start must open the consent screen.
        assertEquals(privacyActivity.class.getName(), next.getComponent().getClassName());
        privacyActivity privacy = Robolectric.buildActivity(privacyActivity.class, next).setup().get();
        assertNotNull(privacy.findViewById(R.id.tv_privacy));
        // Before consent the action bar keeps the app_name title.
        assertEquals(context.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());

        privacy.findViewById(R.id.btn_receive).performClick();
        // Idling the main looper runs the work posted after acceptance before the results are
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
        assertEquals(1, storedCount());
        assertEquals("首页", home.getSupportActionBar().getTitle().toString());
        assertTrue(shownFragment(home) instanceof FirstPage);
        // The engine is kept so that the second start can be checked against it for identity, not
        // just for being non-null.
        Object speech = HomeActivity.tts;
        assertNotNull(speech);

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        // Once "count" is 1, a second start opens no consent screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("首页", again.getSupportActionBar().getTitle().toString());
        assertTrue(shownFragment(again) instanceof FirstPage);
        // The speech engine is made once, by the first start.
        assertSame(speech, HomeActivity.tts);
    }

    @Test
    public void refusingConsentClosesTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        privacyActivity privacy = Robolectric.buildActivity(privacyActivity.class, next).setup().get();
        privacy.findViewById(R.id.btn_refuse).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(home.isFinishing());
        // A refusal leaves "count" at 0, so the next start asks again.
        assertEquals(0, storedCount());
    }

    /**
     * Selects each bottom-navigation item in turn, idling so the navigation commits, then checks
     * the fragment class, that its view is shown, and the action-bar title; home comes last so the
     * loop ends back on FirstPage.
     */
    private static void checkTabs(AppCompatActivity activity) {
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.navigation_ebook, R.id.navigation_eaudio, R.id.navigation_eradio,
                R.id.navigation_usercenter, R.id.navigation_home};
        Class<?>[] fragments = {EBookFragment.class, EAudioEtFragment.class, RadioPlayerFragment.class,
                UserCenterFragment.class, FirstPage.class};
        String[] titles = {"电子书", "有声书", "网络电台", "我的", "首页"};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shownFragment(activity).getClass());
            assertTrue(shownFragment(activity).getView().isShown());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void everyBottomNavigationItemShowsItsFragment() {
        // Storing 1 under "count" first skips the consent screen, so the navigation is built at
        // once.
        context.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        checkTabs(home);
        // tts is cleared before MainUIActivity starts so the final assertNull shows that this
        // screen never creates the speech engine.
        HomeActivity.tts = null;
        MainUIActivity shell = Robolectric.buildActivity(MainUIActivity.class).setup().get();
        checkTabs(shell);
        assertNull(HomeActivity.tts);
    }

    /**
     * Pops the opener's next started Intent, which must be the consent screen, builds
     * privacyActivity from it and presses the given button.
     */
    private static privacyActivity answerConsent(Activity opener, int button) {
        Intent next = shadowOf(opener).getNextStartedActivity();
        privacyActivity privacy = Robolectric.buildActivity(privacyActivity.class, next).setup().get();
        privacy.findViewById(button).performClick();
        return privacy;
    }

    @Test
    public void oldMainMenuOpensItsScreensAndAcceptsConsent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        // The package declares two launcher entries, so the old menu is reached here through an
        // explicit class Intent rather than through resolution.
        assertEquals(2, context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), 0).size());
        // Refusing from the old menu leaves it too.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        answerConsent(refused, R.id.btn_refuse);
        assertTrue(refused.isFinishing());
        // HomeActivity refused and gone earlier in the process: accepting from the old menu still works.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        answerConsent(home.get(), R.id.btn_refuse);
        // HomeActivity is destroyed after refusing, so the later acceptance runs with no live
        // HomeActivity.
        home.destroy();

        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // peek leaves the Intent queued, so answerConsent can still pop the same Intent.
        Intent next = shadowOf(menu).peekNextStartedActivity();
        assertEquals(privacyActivity.class.getName(), next.getComponent().getClassName());
        privacyActivity privacy = answerConsent(menu, R.id.btn_receive);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
        assertEquals(1, storedCount());
        // Unlike a refusal, accepting keeps the old menu open.
        assertFalse(menu.isFinishing());

        ListView list = menu.findViewById(R.id.main_layout_id);
        Class<?>[] screens = {EBook_ClassifyActivity.class, Daisy_onlineDirActivity.class,
                SelectRadioPageActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Rows 0, 1 and 2 must start EBook_ClassifyActivity, Daisy_onlineDirActivity and
            // SelectRadioPageActivity, in that order.
            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // After acceptance "count" is 1, so a new menu starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
