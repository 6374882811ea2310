/*
 * Builds a two-tab screen from a ViewPager2 and a TabLayout kept in step by a TabLayoutMediator.
 * onCreateView calls initData before initView because both the pager adapter and the tab labels
 * read the same mData list, in the same order. Index N in mData is both the Nth page given to
 * audioFragAdapter and the Nth tab title.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.evvetia.starlib.MainUI.Fragment.audioBook.audioFragAdapter;
import cn.evvetia.starlib.radiowork.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class EAudioEtFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager2;
    private EAudioViewModel audioViewModel;
    private List<String> mData = new ArrayList<>();

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_e_book, container, false);
        initData();
        initView(root);

        return root;
    }
    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.home_indicator);
        mViewPager2 = view.findViewById(R.id.home_pager);

        // The adapter gets the same list instance that the tab strategy reads, so page count and
        // tab count come from one source.
        audioFragAdapter audioAdapter = new audioFragAdapter(getActivity(), mData);
        mViewPager2.setAdapter(audioAdapter);

        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Called once per page when the mediator builds tabs, so for example
                        // position 1 gets the second title added in initData.
                        tab.setText(mData.get(position));
                    }
                });
        // Nothing appears in the TabLayout until attach runs; it builds the tabs now and rebuilds
        // them when the adapter's data changes.
        mediator.attach();
    }
    private void initData() {
        // The fragment outlives its view (back stack), so a rebuilt view starts from an empty list.
        mData.clear();
        mData.add("有声书");
        mData.add("Daisy书");
    }
}
