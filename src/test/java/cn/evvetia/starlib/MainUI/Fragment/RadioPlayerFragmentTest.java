/*
 * Exercises the radio tab of HomeActivity under Robolectric: the station shown on opening, next
 * and last, saving a favourite, and the menu's favourites, regions, locate-me and category
 * screens. It also covers paging in a station list and the playback notification. PlaceGeocoder
 * replaces the platform Geocoder so that any position resolves to the address line a test sets,
 * which steers locate-me to a province. Helpers chain the screens: openRadioTab waits for a
 * station name, openFromMenu opens the menu and taps one row, next checks and builds the screen an
 * intent names, and pick taps a station and lets the choice travel back.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.evvetia.blc.radio.RadioClassActivity;
import cn.evvetia.blc.radio.RadioPlayerActivity;
import cn.evvetia.blc.radio.exhibitionListActivity;
import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.starlib.MainUI.Fragment.radio.radio_Local_Activity;
import cn.evvetia.starlib.MainUI.Fragment.radio.radio_history_activity;
import cn.evvetia.starlib.MainUI.Fragment.radio.radio_home_activity;
import cn.evvetia.starlib.MainUI.HomeActivity;
import cn.evvetia.starlib.TestSupport;
import cn.evvetia.starlib.radiowork.R;

/** The 网络电台 tab, its menu, regions and categories, and its notification, on the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioPlayerFragmentTest.PlaceGeocoder.class)
public class RadioPlayerFragmentTest {

    /** The address the device's geocoder gives for any place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static because Robolectric creates the shadow itself; a test writes it before the
         * location fix so the next lookup returns it.
         */
        static String line;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One address whatever the coordinates or maxResults, so the code under test sees only
            // this line and the country name.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, line);
            address.setCountryName("中国");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Page size 20 is what the paging test counts on: the first page of a station list fills
        // exactly 20 rows.
        CommonRequest.getInstanse().setDefaultPagesize(20);
        TestSupport.startLibrary();
    }

    private TextView openRadioTab() {
        // Written synchronously before HomeActivity is built, as in the first-page tests.
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_eradio);
        // Polls until the tab shows a non-empty station name, which every caller then reads and
        // compares.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.tv_radio_name) != null
                && home.<TextView>findViewById(R.id.tv_radio_name).getText().length() > 0, 5000));
        return home.findViewById(R.id.tv_radio_name);
    }

    /** The next screen started, past the permission requests. */
    private Intent started(Activity from) {
        Intent intent;
        // Each call removes one intent. Intents with no component are dropped and the next one is
        // read, and null ends the loop once the queue is empty.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen with the very intent it was started with, so its extras reach it as in
        // the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T openFromMenu(int row, Class<T> type) {
        home.findViewById(R.id.title_menu).performClick();
        radio_home_activity menu = next(home, radio_home_activity.class);
        ListView rows = menu.findViewById(R.id.list_radio);
        // performItemClick with a null view goes straight to the list's item-click listener for
        // that position.
        rows.performItemClick(null, row, 0);
        return next(menu, type);
    }

    private void pick(exhibitionListActivity list, int position) {
        ListView rows = list.findViewById(R.id.listview_id);
        // Rows come from a fetch, so the list is polled until it holds the wanted position.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() > position, 5000));
        rows.performItemClick(null, position, 0);
        // A condition that never holds spends the whole 100 ms, giving the choice time to reach
        // the tab.
        TestSupport.waitFor(() -> false, 100);
    }

    @Test
    public void radioTabPlaysItsProvinceStepsAndSavesAFavourite() {
        TextView name = openRadioTab();
        assertEquals("北京新闻广播", name.getText().toString());
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("北京交通广播", name.getText().toString());
        // Two lasts from the second station end on the first, so last on the first station does
        // not move further back.
        home.findViewById(R.id.btn_last).performClick();
        home.findViewById(R.id.btn_last).performClick();
        assertEquals("北京新闻广播", name.getText().toString());
        TestSupport.waitFor(() -> false, 100);
        home.findViewById(R.id.radio_favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite stored is the station shown, whose id is expected to be 2001.
        assertEquals("2001", new DataBaseManager(app).queryTable("Collection").get(0).getRadio_id());
        home.findViewById(R.id.iv_play_pause).performClick();
        TestSupport.waitFor(() -> false, 100);
        // A single tap on play/pause leaves the player stopped, which shows that opening the tab
        // had started playback.
        assertFalse(XmPlayerManager.getInstance(app).isPlaying());
    }

    @Test
    public void radioTabControlsTappedBeforeItsStationListCameLeaveItToPlay() {
        app.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_eradio);
        // Runs main-looper tasks one at a time, at most 1000, only until the controls exist, so
        // the taps below land before the station list has come.
        for (int i = 0; i < 1000 && home.findViewById(R.id.iv_play_pause) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pause, play, next and last are tapped with no station list yet; none of them may keep
        // the first station from playing once the list arrives.
        home.findViewById(R.id.iv_play_pause).performClick();
        home.findViewById(R.id.iv_play_pause).performClick();
        home.findViewById(R.id.btn_next).performClick();
        home.findViewById(R.id.btn_last).performClick();
        TextView name = home.findViewById(R.id.tv_radio_name);
        assertTrue(TestSupport.waitFor(() -> "北京新闻广播".equals(name.getText().toString()), 5000));
        assertTrue(XmPlayerManager.getInstance(app).isPlaying());
    }

    @Test
    public void menuFavouritesHandTheChosenStationToTheTab() {
        // Seeds one favourite before the tab opens; id 1003 is expected to show as 音乐之声.
        new DataBaseManager(app).insertRecord("Collection", new RadioSource("1003"));
        TextView name = openRadioTab();
        // Row 0 of the radio menu is favourites, row 1 regions and row 2 categories, as the calls
        // in these tests use them.
        radio_history_activity favourites = openFromMenu(0, radio_history_activity.class);
        ListView rows = favourites.findViewById(R.id.listview_id);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
        rows.performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> "音乐之声".equals(name.getText().toString()), 5000));
        // Picking a favourite finishes the list screen once the station has reached the tab.
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void locateMeListsTheStationsOfTheAddressProvince() {
        TextView name = openRadioTab();
        exhibitionListActivity list = next(locate("广东省广州市天河区体育西路"), exhibitionListActivity.class);
        // The province found from the address reaches the station list as the listNumber extra.
        assertEquals(440000L, list.getIntent().getLongExtra("listNumber", 0));
        // Row 1 of that province's list is expected to be 广东音乐之声, and picking it changes the tab's
        // station.
        pick(list, 1);
        assertEquals("广东音乐之声", name.getText().toString());
    }

    /** Opens the regions from the tab's menu and taps locate me, the device standing at the given address. */
    private radio_Local_Activity locate(String addressLine) {
        PlaceGeocoder.line = addressLine;
        // Permission and an enabled network provider are set before the regions screen is opened
        // and locate-me is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        radio_Local_Activity regions = openFromMenu(1, radio_Local_Activity.class);
        ((ListView) regions.findViewById(R.id.local_region_list)).performItemClick(null, 0, 0);
        // PlaceGeocoder ignores these coordinates; the fix only sets the address lookup going.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.32);
        shadowOf(manager).simulateLocation(here);
        TestSupport.waitFor(() -> false, 200);
        return regions;
    }

    @Test
    public void locateTappedTwiceOpensOneListAndLeavingBeforeAFixStopsTheLookup() {
        openRadioTab();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Left before a fix came, the regions screen stops the lookup.
        home.findViewById(R.id.title_menu).performClick();
        radio_home_activity menu = next(home, radio_home_activity.class);
        ((ListView) menu.findViewById(R.id.list_radio)).performItemClick(null, 1, 0);
        ActivityController<radio_Local_Activity> left =
                Robolectric.buildActivity(radio_Local_Activity.class, started(menu)).setup();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ((ListView) left.get().findViewById(R.id.local_region_list)).performItemClick(null, 0, 0);
        // Destroyed before any fix was simulated; an empty listener list afterwards shows that the
        // screen unregistered its request on the way out.
        left.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Locate me tapped twice: one fix opens one list.
        PlaceGeocoder.line = "广东省广州市天河区体育西路";
        radio_Local_Activity regions = openFromMenu(1, radio_Local_Activity.class);
        ListView rows = regions.findViewById(R.id.local_region_list);
        // Two taps before the fix, yet the single fix below must start only one list.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 0, 0);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.32);
        shadowOf(manager).simulateLocation(here);
        TestSupport.waitFor(() -> false, 200);
        // The first screen started carries the province; null after it shows that the second tap
        // started nothing more.
        assertEquals(440000L, started(regions).getLongExtra("listNumber", 0));
        assertNull(started(regions));
    }

    @Test
    public void theLocatedProvinceIsTheOneNamedAnywhereInTheAddress() {
        openRadioTab();
        // A province named inside the address rather than at its start still yields 510000, and
        // the regions screen finishes.
        radio_Local_Activity found = locate("中国四川省成都市武侯区");
        assertEquals(510000L, started(found).getLongExtra("listNumber", 0));
        assertTrue(found.isFinishing());
        // An address with no province name the code matches starts nothing, and the regions screen
        // stays open.
        radio_Local_Activity none = locate("香港特别行政区");
        assertNull(started(none));
        assertFalse(none.isFinishing());
    }

    @Test
    public void categoryListsItsStationsAndTheChoiceReachesTheTab() {
        TextView name = openRadioTab();
        RadioClassActivity categories = openFromMenu(2, RadioClassActivity.class);
        ListView rows = categories.findViewById(R.id.province_id);
        // 11 category rows are expected; row 2 leads to a list whose first station is 中国交通广播.
        assertEquals(11, rows.getAdapter().getCount());
        rows.performItemClick(null, 2, 0);
        exhibitionListActivity list = next(categories, exhibitionListActivity.class);
        pick(list, 0);
        assertEquals("中国交通广播", name.getText().toString());
        // That category's list holds 9 stations.
        assertEquals(9, list.<ListView>findViewById(R.id.listview_id).getAdapter().getCount());
    }

    @Test
    public void stationListLoadsTheNextPageAtItsEndAndHandsTheChoiceBack() {
        TextView name = openRadioTab();
        radio_Local_Activity regions = openFromMenu(1, radio_Local_Activity.class);
        ((ListView) regions.findViewById(R.id.local_region_list)).performItemClick(null, 3, 0);
        exhibitionListActivity list = next(regions, exhibitionListActivity.class);
        ListView rows = list.findViewById(R.id.listview_id);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 20, 5000));
        // Selecting row 19 and idling the looper lays the list out with its last row visible, the
        // state the scroll listener treats as the end.
        rows.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(19, rows.getLastVisiblePosition());
        // The listener is read from AbsListView's private field so the idle state can be reported
        // directly, as after a real scroll.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // Stopping at the end again while that page is on its way asks for it only once.
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the second page, then lets 200 ms more pass: exactly 26 rows shows that the
        // two idle events fetched the next page only once.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() >= 26, 5000));
        TestSupport.waitFor(() -> false, 200);
        assertEquals(26, rows.getAdapter().getCount());
        // Row 25, the last of the second page, is picked and must reach the tab.
        pick(list, 25);
        assertEquals("校园网络台", name.getText().toString());
    }

    @Test
    public void notificationOpensThePlayerAndItsCloseButtonReachesTheReceiver() throws Exception {
        openRadioTab();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tab has posted its notification by the time a station name shows; the first one is
        // taken.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The content intent is fired outside any activity, so the started screen is read from the
        // application.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), open.getComponent().getClassName());
        // mStatusListeners is the shared player's private listener list, read so the screen's add
        // and remove can be counted.
        List<?> listeners = ReflectionHelpers.getField(XmPlayerManager.getInstance(app), "mStatusListeners");
        int before = listeners.size();
        ActivityController<RadioPlayerActivity> player = Robolectric.buildActivity(RadioPlayerActivity.class, open).setup();
        assertNotNull(player.get());
        // Opened with no station list, next leaves the station playing as it is; closed, the
        // screen leaves no listener on the shared player.
        player.get().findViewById(R.id.btn_next).performClick();
        player.pause().stop().destroy();
        assertEquals(before, listeners.size());
        assertEquals("关闭", shown.actions[shown.actions.length - 1].title.toString());
        // The last action is the close button; its broadcast must reach the receiver, which shows
        // a toast naming the action.
        shown.actions[shown.actions.length - 1].actionIntent.send();
        TestSupport.waitFor(() -> false, 100);
        assertEquals("通知栏按钮接收 == com.app.test.android.Action_Close", ShadowToast.getTextOfLatestToast());
    }
}
