/*
 * Shows activity_mainui and wires its bottom navigation view to the navigation controller of
 * nav_host_fragment, with no privacy gate. onCreate builds navigation straight away. The onClick
 * required by View.OnClickListener has an empty body, so any view given this activity as its
 * listener ignores clicks. The fragment fields and tab arrays sit alongside the navigation setup,
 * which builds its destinations from the navigation ids alone.
 */
package cn.evvetia.starlib.MainUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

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
import cn.evvetia.starlib.radiowork.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainUIActivity extends AppCompatActivity implements View.OnClickListener {

    private EAudioFragment audioFragment = null;
    private EBookFragment ebookFragment = null;
    private FirstPage firstpageFragment = null;
    private RadioPlayerFragment radioFragment = null;
    private UserCenterFragment userCenterFragment = null;

    private FragmentTabHost mTabHost;
    /**
     * Parallel arrays of five entries each, ordered like the five navigation ids below: home,
     * ebook, eaudio, eradio, user center.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainui);

        // Must follow setContentView, because findViewById and findNavController search the
        // inflated layout.
        initNavigation();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * setupActionBarWithNavController keeps the action bar title and Up button in step with the
     * current destination. setupWithNavController makes each bottom item navigate to the
     * destination with the same id and highlights the item for the current destination.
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
