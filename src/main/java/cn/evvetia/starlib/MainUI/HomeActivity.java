/*
 * Hosts the bottom-navigation screen, but builds it only once privacy consent has been saved as a
 * positive "count" preference. It also exposes itself, its handler, a shared TTS engine and login
 * fields through static fields. On the first run onCreate starts privacyActivity instead. When the
 * user accepts, privacyActivity posts HOME_MSG_PRIVACY to mMainHandler, and handleMessage then
 * calls initNavigation. On later runs navigation is built at once, and onDestroy clears the static
 * activity and handler only if they still point to this instance.
 */
package cn.evvetia.starlib.MainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import cn.evvetia.starlib.MainUI.Fragment.EAudioFragment;
import cn.evvetia.starlib.MainUI.Fragment.EBookFragment;
import cn.evvetia.starlib.MainUI.Fragment.FirstPage;
import cn.evvetia.starlib.MainUI.Fragment.RadioPlayerFragment;
import cn.evvetia.starlib.MainUI.Fragment.UserCenterFragment;
import cn.evvetia.starlib.onlinereader.ttsSynthesizer;
import cn.evvetia.starlib.radiowork.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeActivity extends AppCompatActivity {

    /**
     * Shared with privacyActivity, which increments privacyCount and writes it back under the same
     * "count" key.
     */
    public static SharedPreferences preferences;
    public static int privacyCount;

    public static Activity mMainActivity;
    public static Handler mMainHandler;
    public static final int HOME_MSG_PRIVACY = 11;

    public static ttsSynthesizer tts;

    public static String sLoginId="";
    public static String sLoginName = "";
    public static boolean mbLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainui);

        // Published before privacyActivity starts, so its accept button can find this handler.
        mMainHandler = mHandler;
        mMainActivity = this;

        preferences = getSharedPreferences("count", MODE_PRIVATE);
        // Zero means consent was never given; any positive value means it was.
        privacyCount = preferences.getInt("count", 0);
        if (privacyCount == 0) {
            // Navigation stays unbuilt here and is built later from handleMessage, once
            // privacyActivity reports acceptance.
            startActivity(new Intent(this, privacyActivity.class));
        } else {
            initNavigation();
        }

        // The null check keeps a recreated activity from building a second engine while the static
        // still holds one.
        if (tts == null) {
            tts = new ttsSynthesizer();
            tts.initTTS(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics outlive this activity: privacyActivity must not reach a destroyed one.
        if (mMainActivity == this) {
            mMainActivity = null;
            mMainHandler = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that runs this field initialiser,
     * the main thread for an activity. handleMessage therefore runs on the UI thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Sent by privacyActivity's accept button after the count is saved.
                case HOME_MSG_PRIVACY: {

                    initNavigation();
                }
                break;
                default:
                    break;
            }
        }
    };

    private EAudioFragment audioFragment = null;
    private EBookFragment ebookFragment = null;
    private FirstPage firstpageFragment = null;
    private UserCenterFragment userCenterFragment = null;

    private FragmentTabHost mTabHost;
    /**
     * Parallel arrays of five entries each, in the same order as the five navigation ids in
     * initNavigation.
     */
    @SuppressWarnings("rawtypes")
    private Class fragmentArray[] = {FirstPage.class, EBookFragment.class,
            EAudioFragment.class, RadioPlayerFragment.class, UserCenterFragment.class};
    private String mTextviewArray[] = {"首页", "电子书", "有声书",
            "网络电台", "我的"};
    private int mImageViewArray[] = {R.drawable.first_page, R.drawable.ebook,
            R.drawable.e_audio, R.drawable.e_radio, R.drawable.user_center};
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LayoutInflater layoutInflater; //填充器对象
    private int lastPage;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Must run after setContentView, since it looks up nav_view and nav_host_fragment in the
     * inflated layout. The five ids are top-level destinations, so none of them shows an Up arrow
     * in the action bar.
     */
    private void initNavigation() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_ebook, R.id.navigation_eaudio,
                R.id.navigation_eradio, R.id.navigation_usercenter)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }



}
