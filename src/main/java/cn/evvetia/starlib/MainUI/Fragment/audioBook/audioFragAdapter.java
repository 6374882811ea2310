/*
 * Supplies a ViewPager2 with one audioPageFragment per title, building page i from the i-th string
 * through newInstance. The constructor keeps the caller's list itself, so that list's size sets
 * the page count.
 */
package cn.evvetia.starlib.MainUI.Fragment.audioBook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class audioFragAdapter extends FragmentStateAdapter {

    private List<String> mData = new ArrayList<>();

    public audioFragAdapter(FragmentActivity fragmentActivity, List<String> mydata) {
        super(fragmentActivity);
        mData = mydata;
    }

    @Override
    public Fragment createFragment(int position) {
        return audioPageFragment.newInstance(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
