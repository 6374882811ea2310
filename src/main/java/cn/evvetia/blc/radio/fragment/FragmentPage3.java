/*
 * Acts as a tab that immediately opens the player screen with "id" 99999 and then switches the
 * host back to the tab index it recorded earlier, rather than staying on this page.
 */
package cn.evvetia.blc.radio.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.evvetia.blc.radio.MainPlayerActivity;
import cn.evvetia.blc.radio.SelectRadioPageActivity;

public class FragmentPage3 extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
        intent.putExtra("id", 99999);
        startActivity(intent);

        SelectRadioPageActivity selectRadioPageActivity = (SelectRadioPageActivity)getActivity();
        selectRadioPageActivity.setTabHostCurrent(selectRadioPageActivity.getLastIndex());

        super.onActivityCreated(savedInstanceState);
    }
}
