/*
 * ViewPager2 adapter that creates one onlinePageFragment per string in the given list, passing
 * that string to newInstance. The constructor keeps the caller's list itself rather than a copy,
 * so the page count follows that list.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class onlineFragAdapter extends FragmentStateAdapter {
    private List<String> mData = new ArrayList<>();

    public onlineFragAdapter(@NonNull FragmentActivity fragmentActivity,  List<String> list) {
        super(fragmentActivity);
        mData = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return onlinePageFragment.newInstance(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
