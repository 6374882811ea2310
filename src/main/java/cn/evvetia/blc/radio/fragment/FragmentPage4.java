/*
 * Shows a list of popular radio stations fetched through the Ximalaya open SDK and opens the
 * player when one is tapped. onCreateView binds the adapter to the shared mRadios list before
 * loading starts, and the asynchronous rank request later refills that same list and notifies the
 * adapter. A tap hands the whole list plus the tapped position to MainPlayerActivity. When
 * attached, the page records 3 as the host's last tab index.
 */
package cn.evvetia.blc.radio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.evvetia.blc.radio.MainPlayerActivity;
import cn.evvetia.blc.radio.R;
import cn.evvetia.blc.radio.SelectRadioPageActivity;
import cn.evvetia.blc.radio.viewholder.RadioListAdapter;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage4 extends Fragment {
    private RadioListAdapter myRadioAdapter;
    private ListView listView;
    private List<Radio> mRadios = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_exhibition_layout, null);
        listView = view.findViewById(R.id.listview_id);
        // The adapter is given mRadios itself, which starts empty, so the list shows nothing until
        // the request succeeds.
        myRadioAdapter = new RadioListAdapter(mRadios, getActivity());
        listView.setAdapter(myRadioAdapter);
        loadRankRadios();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
                // ArrayList is Serializable, so the full list travels in the intent, and the
                // player gets the position as "id" to pick the tapped station.
                intent.putExtra("ss", (Serializable) mRadios);
                intent.putExtra("id", position);
                startActivity(intent);
            }
        });
        return view;
    }
    public void loadRankRadios() {
        Map<String, String> map = new HashMap<String, String>();
        // Asks for up to 300 ranked stations.
        map.put("radio_count", "300");
        CommonRequest.getRankRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onError(int code, String message) {
                Log.v("SSSS", message);
            }
            @Override
            public void onSuccess(RadioList radioList) {
                if (radioList == null || radioList.getRadios() == null) {
                    return;
                }
                // Cleared and refilled in place rather than replaced, so the adapter and click
                // listener keep the same list object; a null reply returns earlier and leaves the
                // previous contents untouched.
                mRadios.clear();
                mRadios.addAll(radioList.getRadios());
                myRadioAdapter.notifyDataSetChanged();
            }
        });//获取热门电台
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectRadioPageActivity selectRadioPageActivity = (SelectRadioPageActivity) getActivity();
        selectRadioPageActivity.setLastIndex(3);
    }
}
