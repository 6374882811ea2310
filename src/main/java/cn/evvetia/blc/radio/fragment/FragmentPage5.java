/*
 * Shows recently played radio stations. The station ids stored in the local "RectPlayed" table are
 * joined into one request through the Ximalaya open SDK, and the reply fills the list shown by the
 * adapter. Loading starts in onCreateView after the adapter is bound. A tap opens
 * MainPlayerActivity with the whole list and the tapped position. When attached, the page records
 * 4 as the host's last tab index, which FragmentPage3 uses to switch back.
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
import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;
import cn.evvetia.blc.radio.viewholder.RadioListAdapter;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage5 extends Fragment {
    private RadioListAdapter myRadioAdapter;
    private ListView listView;
    private List<Radio> mRadios = new ArrayList<Radio>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_exhibition_layout, null);
        listView = view.findViewById(R.id.listview_id);
        myRadioAdapter = new RadioListAdapter(mRadios, getActivity());
        listView.setAdapter(myRadioAdapter);
        loadData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
                // The list is serializable because it is an ArrayList; the tapped position goes as
                // "id".
                intent.putExtra("ss", (Serializable) mRadios);
                intent.putExtra("id", position);
                startActivity(intent);
            }
        });
        return view;
    }

    private void loadData() {
        DataBaseManager dataBaseManager = new DataBaseManager(getActivity());
        List<RadioSource> list = dataBaseManager.queryTable("RectPlayed");
        // With no stored rows, no request is sent and the list stays empty. The return also keeps
        // the trim below from running on an empty string, where substring(0, -1) would throw.
        if (list.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i).getRadio_id());
            stringBuilder.append(",");
        }
        String result = stringBuilder.toString();
        // Drops the trailing comma: rows with ids 12 and 34 build "12,34," and become "12,34".
        String ids = result.substring(0, result.length()-1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ids", ids);
        CommonRequest.getRadiosByIds(map, new IDataCallBack<RadioListById>() {
            @Override
            public void onError(int code, String message) {
                Log.v("SSSS", message);
            }
            @Override
            public void onSuccess(RadioListById radioList) {
                if (radioList == null || radioList.getRadios() == null) {
                    return;
                }
                // Replaced in place, so the adapter and the click listener keep seeing the same
                // list object; a null reply leaves the old contents as they were.
                mRadios.clear();
                mRadios.addAll(radioList.getRadios());
                myRadioAdapter.notifyDataSetChanged();

            }
        });//获取近期电台列表
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectRadioPageActivity selectRadioPageActivity = (SelectRadioPageActivity) getActivity();
        selectRadioPageActivity.setLastIndex(4);
    }
}
