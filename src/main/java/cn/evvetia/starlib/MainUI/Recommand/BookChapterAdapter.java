/*
 * Supplies the chapter ListView rows from the map list given to setListData, showing each map's
 * Title in a main_layout_item view. Only the Title key is read, so every row map, header included,
 * must carry one.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evvetia.starlib.radiowork.R;

import java.util.List;
import java.util.Map;

public class BookChapterAdapter extends BaseAdapter {

    /** 上下文环境 */
    private Activity activity;
    /** 需要显示的音频列表 */
    private List<Map<String, Object>> list;

    private Handler mMainHandler;

    public BookChapterAdapter(Activity activity,Handler handler) {
        this.activity = activity;
        this.mMainHandler = handler;
    }

    /**
     * 设置列表数据
     *
     * @param list 列表数据
     */
    public void setListData(List<Map<String, Object>> list) {
        // Keeps the caller's list object, so when the activity clears it, this adapter's rows
        // change too.
        this.list = list;
    }
    @Override
    public int getCount() {
        // Reports zero rows until setListData is called, so the view stays empty while loading.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = list.get(position);

        // Inflated only when the ListView has no recycled view to reuse; the title is set every
        // time because a recycled view still shows an older row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.main_layout_item, null);
        }

        TextView title = convertView.findViewById(R.id.main_layout_textview);
        title.setText(map.get("Title").toString());

        return convertView;
    }
}
