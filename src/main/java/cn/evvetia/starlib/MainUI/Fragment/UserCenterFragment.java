/*
 * Shows the user-centre menu as a ListView filled by adapter_UserEx from the R.array.myself
 * resource, and opens one activity per tapped row. onCreateView inflates braille_user_us and calls
 * user_init, which binds the adapter and an item click listener; a tap passes the row position to
 * startActivitiesByPosition, whose switch maps positions 0 to 7 onto eight activities.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.evvetia.starlib.MainUI.Fragment.ebook.PlayerSetActivity;
import cn.evvetia.starlib.MainUI.Person.PersonCenterActivity;
import cn.evvetia.starlib.MainUI.Person.aboutActivity;
import cn.evvetia.starlib.MainUI.Person.questionActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookDownloadActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookFavoriteActivity;
import cn.evvetia.starlib.MainUI.Recommand.download.BookHistoryActivity;
import cn.evvetia.starlib.MainUI.privacyActivity;
import cn.evvetia.starlib.person.adapter_UserEx;
import cn.evvetia.starlib.radiowork.R;

public class UserCenterFragment extends Fragment {
    private UserCenterViewModel usercenterViewModel;
    // 用户按钮,
    private Button btnResetLogin = null;//重置登录按钮
    public boolean mbLogin = false;//登录标志
    private SharedPreferences login_sp;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        usercenterViewModel =
                new ViewModelProvider(this).get(UserCenterViewModel.class);
        View root = inflater.inflate(R.layout.braille_user_us, container, false);
        // user_init looks views up in root, so it runs after inflation and before the view is
        // returned.
        user_init(root);
        return root;
    }

    private ListView listView;
    private boolean firstLaunch = false;

    public void user_init(View v) {
        // The layout must contain a ListView with this id, since setAdapter below is called
        // without a null check.
        listView = v.findViewById(R.id.main_layout_id);
        btnResetLogin = v.findViewById(R.id.resetLogin);

        // The adapter is given the resource id of the menu array rather than its strings.
        adapter_UserEx rowAdapter = new adapter_UserEx(getActivity(), R.array.myself);
        listView.setAdapter(rowAdapter);

        //用户点击实现跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //根据点击的位置设置跳转项
                startActivitiesByPosition(position);
            }
        });
    }


    /**
     * These are list positions, not ids, and must stay in step with the row order of the menu
     * array: inserting a row shifts every later row onto the wrong activity.
     */
    private static final int PERSON_INFO = 0;
    private static final int PLAYER_SET = 1;
    private static final int DOWNLOAD_MANAGER = 2;
    private static final int READ_HISTORY = 3;
    private static final int READ_FAVORITE = 4;
    private static final int USER_CONTACTUS = 5;
    private static final int USER_FORUS = 6;
    private static final int USER_PRIVACY = 7;

    /**
     * Each case builds an explicit intent for one activity and starts it at once. A position
     * outside 0 to 7 matches no case, leaves intent null and starts nothing; for example, a tap on
     * the third row, position 2, opens BookDownloadActivity.
     */
    void startActivitiesByPosition(int position) {
        Intent intent = null;
        switch (position) {
            case PERSON_INFO:
                intent = new Intent(getActivity(), PersonCenterActivity.class);
                startActivity(intent);
                break;
            case PLAYER_SET:
                intent = new Intent(getActivity(), PlayerSetActivity.class);
                startActivity(intent);
                break;
            case DOWNLOAD_MANAGER:
                intent = new Intent(getActivity(), BookDownloadActivity.class);
                startActivity(intent);
                break;
            case READ_HISTORY:
                intent = new Intent(getActivity(), BookHistoryActivity.class);
                startActivity(intent);
                break;
            case READ_FAVORITE:
                intent = new Intent(getActivity(), BookFavoriteActivity.class);
                startActivity(intent);
                break;
            case USER_CONTACTUS:
                intent = new Intent(getActivity(), questionActivity.class);
                startActivity(intent);
                break;
            case USER_FORUS:
                intent = new Intent(getActivity(), aboutActivity.class);
                startActivity(intent);
                break;
            case USER_PRIVACY:
                intent = new Intent(getActivity(), privacyActivity.class);
                startActivity(intent);
                break;
        }
    }

    public static final int MSG_PAGE_RESET = 100;
}
