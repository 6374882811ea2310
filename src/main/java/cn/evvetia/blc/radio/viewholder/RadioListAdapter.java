/*
 * Shows a list of Radio items, each row with name, programme, cover and a favourite toggle stored
 * in the "Collection" table. getView reuses rows through a ViewHolder kept as the view's tag, and
 * rebinds the text, cover and toggle state on every call. The toggle state is read from the
 * database on each bind, and each click checks the database again before inserting or deleting.
 * mData is held by reference and must be non-null, since getCount and getView index into it.
 */
package cn.evvetia.blc.radio.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetia.blc.radio.R;
import cn.evvetia.blc.radio.db.DataBaseManager;
import cn.evvetia.blc.radio.db.RadioSource;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import java.util.List;

import org.xutils.x;

public class RadioListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read afresh on each getCount and getView call, so outside changes appear only after
     * notifyDataSetChanged.
     */
    private List<Radio> mData;

    public RadioListAdapter(List<Radio> list, Context context) {
        this.mData = list;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available: inflate one and cache its children in a
        // ViewHolder tag. A recycled row reuses that tag and skips findViewById.
        if (view == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the list adds it itself.
            view = LayoutInflater.from(this.mContext).inflate(R.layout.track_content, viewGroup, false);
            holder = new ViewHolder();
            // The cast assumes the root of track_content is a ViewGroup.
            holder.content = (ViewGroup) view;
            holder.title = (TextView) view.findViewById(R.id.trackname);
            holder.intro = (TextView) view.findViewById(R.id.intro);
            holder.cover = (ImageView) view.findViewById(R.id.imageview);
            holder.islike = (ImageView) view.findViewById(R.id.imageViewLove);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Radio radio = this.mData.get(position);
        holder.title.setText(radio.getRadioName());
        holder.intro.setText(radio.getProgramName());
        x.image().bind(holder.cover, radio.getCoverUrlSmall());

        // A new listener is set on every bind, so a recycled row always toggles the radio it now
        // shows.
        final long radioId = radio.getDataId();
        holder.islike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the table at click time rather than the view's selected flag: present is
                // deleted and unselected, absent is inserted and selected. The id is stored as its
                // decimal string, so 12345 becomes "12345".
                DataBaseManager dbManager = new DataBaseManager(mContext);
                RadioSource radioSource = new RadioSource(radioId + "");
                if (dbManager.hasRecord("Collection", radioSource)) {
                    dbManager.deleteFromTable("Collection", radioSource);
                    view.setSelected(false);
                    view.setContentDescription("已取消收藏");
                } else {
                    dbManager.insertRecord("Collection", radioSource);
                    view.setSelected(true);
                    view.setContentDescription("已收藏");
                }

            }
        });

        // Selected state and description are reset on every bind, since a recycled row still
        // carries the previous radio's state.
        DataBaseManager dbManager = new DataBaseManager(mContext);
        boolean selected = dbManager.hasRecord("Collection", new RadioSource(radioId + ""));
        if (selected) {
            holder.islike.setContentDescription("已收藏");
        } else {
            holder.islike.setContentDescription("未收藏");
        }
        holder.islike.setSelected(selected);

        return view;
    }
}
