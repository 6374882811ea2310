/*
 * Puts a tab strip over a ViewPager2 whose pages come from onlineFragAdapter. The adapter and the
 * tab titles read the same label list, mData, so tab i carries the label of page i. onCreateView
 * fills the list first, then builds the pager and attaches a TabLayoutMediator, which keeps tab
 * selection and swiping in step.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.evvetia.starlib.MainUI.Fragment.ebook.onlineFragAdapter;
import cn.evvetia.starlib.radiowork.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-book tab: three pages (online books, H5 books, local books) whose labels come from mData.
 * onlinePageFragment picks its mode from the label, so the labels must stay as they are.
 */
public class EBookFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager2;
    private EBookViewModel ebookViewModel;
    /**
     * Cleared before it is filled, so a view created again for the same fragment does not add the
     * labels a second time.
     */
    private List<String> mData = new ArrayList<>();

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ebookViewModel = new ViewModelProvider(this).get(EBookViewModel.class);
        View root = inflater.inflate(R.layout.fragment_e_book, container, false);
        // mData must be filled before initView hands it to the adapter and the tab titles.
        initData();
        initView(root);

        return root;
    }
    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.home_indicator);
        mViewPager2 = view.findViewById(R.id.home_pager);

        onlineFragAdapter ebookAdapter = new onlineFragAdapter(getActivity(), mData);
        mViewPager2.setAdapter(ebookAdapter);

        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // position indexes mData directly, so the adapter must not report more
                        // pages than mData has entries.
                        tab.setText(mData.get(position));
                    }
                });
        // attach needs the ViewPager2's adapter, so setAdapter comes first.
        mediator.attach();
    }
    private void initData() {
        mData.clear();
        mData.add("在线书籍");
        mData.add("H5书籍");
        mData.add("本地书籍");
    }
}
