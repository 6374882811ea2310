/*
 * Hosts four tabs (home, collection, discover, history), each a fragment shown in R.id.tabcontent,
 * and sets up the request client and the player. onCreate initialises CommonRequest with
 * mAppSecret and XmPlayerManager with a notification, then initWidght sets the layout, wires the
 * four tab views to onClick and adds the first fragment. A tab click or a call to
 * setTabHostCurrent swaps the fragment in tabcontent through replaceFragment. Pressing back
 * releases the player before the activity finishes.
 */
package cn.evvetia.blc.radio;

import android.app.Notification;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import cn.evvetia.blc.radio.fragment.FragmentPage1;
import cn.evvetia.blc.radio.fragment.FragmentPage2;
import cn.evvetia.blc.radio.fragment.FragmentPage4;
import cn.evvetia.blc.radio.fragment.FragmentPage5;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;

public class SelectRadioPageActivity extends FragmentActivity implements View.OnClickListener {

    private Class[] fragmentArray = {
            FragmentPage1.class, FragmentPage2.class, FragmentPage4.class,
            FragmentPage5.class};
    /**
     * The icon and label arrays follow the tab order, so index i of both describes the same tab in
     * getTabItemView.
     */
    private int[] mImageViewArray = {R.drawable.tab_home_btn,
            R.drawable.tab_message_btn,
            R.drawable.tab_square_btn,
            R.drawable.tab_more_btn};
    private String[] mTextviewArray = {"首页", "收藏", "发现", "历史"};
    private LayoutInflater layoutInflater;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private FragmentTabHost mTabHost;
    private FragmentPage1 fragment1;
    private FragmentPage2 fragment2;
    private FragmentPage4 fragment4;
    private FragmentPage5 fragment5;
    /**
     * Written by setLastIndex and returned by getLastIndex; nothing else in this class reads it.
     */
    private int lastPage;

    private String mAppSecret = "YOUR_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 初始化
        CommonRequest mXimalaya = CommonRequest.getInstanse();
        // Initialises the shared request client before the player is set up and before any
        // fragment is added.
        mXimalaya.init(this, mAppSecret);

        //player
        XmPlayerManager mPlayerManager;
        int playerId = (int) System.currentTimeMillis();
        XmNotificationCreater mXmNotificationCreater = XmNotificationCreater.getInstanse(this);
        // The player notification opens MainPlayerActivity; the player id is the clock's
        // milliseconds cast to int, which keeps only the low 32 bits.
        Notification notification = mXmNotificationCreater.initNotification(getApplicationContext(), MainPlayerActivity.class);
        mPlayerManager = XmPlayerManager.getInstance(this);
        mPlayerManager.init(playerId, notification);

        // initWidght runs last; it calls setContentView, which has to come after the
        // requestWindowFeature call above, because window features must be requested before
        // content is added.
        initWidght();
    }

    /**
     * 初始化组件
     */
    private void initFragment() {
        fragment1 = new FragmentPage1();
        fragment2 = new FragmentPage2();
        fragment4 = new FragmentPage4();
        fragment5 = new FragmentPage5();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Only fragment1 is attached at start; a screen recreated with its state keeps the tab it
        // restored instead. The other fragments are created here but shown only through
        // replaceFragment. The tag is the class name, so a lookup by that name finds each one.
        if (fragmentManager.findFragmentById(R.id.tabcontent) == null) {
            fragmentTransaction.add(R.id.tabcontent, fragment1, fragment1.getClass().getName());
        }
        // commit runs even when nothing was added, in which case it commits an empty transaction.
        fragmentTransaction.commit();
    }

    /**
     * 替换显示的组件
     *
     * @param fragment 要显示的组件
     */
    private void replaceFragment(Fragment fragment) {
        // A new transaction is started on each call because a committed one cannot be reused; the
        // animations are set before replace so they apply to that operation.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        // replace removes whatever fragment sits in tabcontent and adds the given one, tagged with
        // its class name.
        fragmentTransaction.replace(R.id.tabcontent, fragment, fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * 隐藏所有组件
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Hides each fragment that has been created, on the transaction it is given; the caller
        // commits that transaction.
        if (fragment1 != null) {
            fragmentTransaction.hide(fragment1);
        }
        if (fragment2 != null) {
            fragmentTransaction.hide(fragment2);
        }
        if (fragment4 != null) {
            fragmentTransaction.hide(fragment4);
        }
        if (fragment5 != null) {
            fragmentTransaction.hide(fragment5);
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        //主页
        findViewById(R.id.tab1).setOnClickListener(this);
        //收藏
        findViewById(R.id.tab2).setOnClickListener(this);
        //发现
        findViewById(R.id.tab4).setOnClickListener(this);
        //历史
        findViewById(R.id.tab5).setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initWidght() {
        setContentView(R.layout.main_tab_layout);
        //对单个控件初始化
        initView();
        initFragment();
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // index must be from 0 to 3, the length of both arrays; a new tab view is inflated on
        // every call.
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    @Override
    public void onBackPressed() {
        // Releases the shared player before super.onBackPressed finishes the screen, so the
        // player's resources are let go on the way out.
        if (XmPlayerManager.getInstance(this) != null) {
            XmPlayerManager.getInstance(this).release();
        }
        super.onBackPressed();
    }

    public void onDestory() {
        if (XmPlayerManager.getInstance(this) != null) {
            XmPlayerManager.getInstance(this).release();
        }
        super.onDestroy();
    }

    public void setTabHostCurrent(int index) {
        setCurrentTab(index);
    }

    /**
     * 切换tab的更新数据
     */
    private void setCurrentTab(int index) {
        // Maps 0 to 3 onto fragments 1, 2, 4 and 5 in that order, so 2 shows fragment4 (discover);
        // any other index leaves the current tab in place.
        switch (index) {
            case 0:
                replaceFragment(fragment1);
                break;
            case 1:
                replaceFragment(fragment2);
                break;
            case 2:
                replaceFragment(fragment4);
                break;
            case 3:
                replaceFragment(fragment5);
                break;
            default:
                break;
        }
    }

    public void setLastIndex(int index) {
        lastPage = index;
    }

    public int getLastIndex() {
        return lastPage;
    }

    @Override
    public void onClick(View v) {
        // Tab view ids map to the same fragments as setCurrentTab's indexes; a view with any other
        // id does nothing.
        int id = v.getId();
        if (id == R.id.tab1) {
            replaceFragment(fragment1);
        } else if (id == R.id.tab2) {
            replaceFragment(fragment2);
        } else if (id == R.id.tab4) {
            replaceFragment(fragment4);
        } else if (id == R.id.tab5) {
            replaceFragment(fragment5);
        }
    }


}
