/*
 * Shows the three-row radio menu and opens the favourites, province or category screen for the
 * tapped row. Unlike radio_home_activity, it hands no handler to the screens it opens, and it
 * stays open behind them.
 */
package cn.evvetia.starlib.MainUI.Fragment.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.blc.radio.ProvinceActivity;
import cn.evvetia.blc.radio.RadioClassActivity;
import cn.evvetia.starlib.radiowork.R;

public class RadioMenuActivity extends Activity {
    radio_home_adapter adapter;
    private ListView listView;
    /**
     * These values are row positions in radio_home_adapter, whose rows are built in the same
     * order: favourites, region, category.
     */
    private static final int RADIO_FAVORITE = 0;
    private static final int RADIO_LOCAL = 1;
    private static final int RADIO_CLASS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_home_activity);
        initLayout();
    }

    private void initLayout() {
        listView = findViewById(R.id.list_radio);
        adapter = new radio_home_adapter(this);
        listView.setAdapter(adapter);
        // Starts the list scrolled to its first row.
        listView.setSelection(0);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 2 matches no case, and the tap is ignored; the adapter
                // only has three rows.
                switch (position) {
                    case RADIO_FAVORITE:
                        Intent favouritesIntent = new Intent(RadioMenuActivity.this, radio_history_activity.class);
                        RadioMenuActivity.this.startActivity(favouritesIntent);
                        break;
                    case RADIO_LOCAL:
                        // The region row goes straight to the province list here, not through
                        // radio_Local_Activity.
                        Intent regionsIntent = new Intent(RadioMenuActivity.this, ProvinceActivity.class);
                        RadioMenuActivity.this.startActivity(regionsIntent);
                        break;
                    case RADIO_CLASS:
                        Intent categoriesIntent = new Intent(RadioMenuActivity.this, RadioClassActivity.class);
                        RadioMenuActivity.this.startActivity(categoriesIntent);
                        break;
                }
            }
        });
    }

}
