/*
 * Builds the first tab from three parts. One is a grid of 16 generated category buttons in four
 * rows, where rows 3 and 4 fold behind a more/collapse toggle. Another is three image shortcuts
 * for radio types, and the last is a list of the top 10 ranked radios. Category and type choices
 * open exhibitionListActivity, or ProvinceActivity for type 2, after mListHandler is registered as
 * their static handler. When they send back a chosen list and position, the handler opens
 * MainPlayerActivity, as a tap on the ranked list does. isUnfolded keeps the fold state on the
 * fragment, so each rebuilt view restores it.
 */
package cn.evvetia.blc.radio.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.evvetia.blc.radio.MainPlayerActivity;
import cn.evvetia.blc.radio.ProvinceActivity;
import cn.evvetia.blc.radio.R;
import cn.evvetia.blc.radio.SelectRadioPageActivity;
import cn.evvetia.blc.radio.exhibitionListActivity;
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

public class FragmentPage1  extends Fragment implements  View.OnClickListener {

        private  boolean  isUnfolded = false;
        private ListView mListView;
        private RadioListAdapter mRadioAdapter;
        LinearLayout layout3,layout4 ;

    //初次加载时，左右相邻的各个控件
        ImageView countryRadioView,provinceRadioView,InternetRadioView;
        Button moreButton;

    //热度排行版所有组件
        TextView  rankMoreButton;



        /**
         * Indexed by i+row*4, matching the button id minus 2000. Index 7 is shown only while
         * unfolded, index 14 leaves its button without text, and index 15 labels the collapse
         * button.
         */
        private  String[] buttonTitle = {
                "新闻台","音乐台","交通台","经济台",
                "体育台","文艺台","曲艺台","综合台",
                "方言台","外语台","生活台","都市台",
                "旅游台","其他台","","收起",};
        private  String  moreTitle  = "更多";


        private   List<Radio> mRadios  =  new ArrayList<>();

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_1,null);
            // The rows are filled before any lookup of generated ids, because button 2007 must
            // exist before moreButton can be found.
            view = addButtonRow(view,R.id.id_buttonLayout1,0);
            view = addButtonRow(view,R.id.id_buttonLayout2,1);
            view = addButtonRow(view,R.id.id_buttonLayout3,2);
            view = addButtonRow(view,R.id.id_buttonLayout4,3);

            //寻找此fragement中全部控件
            layout3= view.findViewById(R.id.id_buttonLayout3);
            layout4 = view.findViewById(R.id.id_buttonLayout4);


            countryRadioView = view.findViewById(R.id.countryRadioID);
            provinceRadioView = view.findViewById(R.id.provinceRadioID);
            InternetRadioView = view.findViewById(R.id.InternetRadioID);
            countryRadioView.setOnClickListener(this);
            provinceRadioView.setOnClickListener(this);
            InternetRadioView.setOnClickListener(this);

            mListView=view.findViewById(R.id.listview);
            mRadioAdapter= new RadioListAdapter(mRadios,getActivity());
            mListView.setAdapter(mRadioAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(FragmentPage1.this.getActivity(), MainPlayerActivity.class);
                    // Sends the whole ranked list and the tapped position, so the player gets the
                    // list as well as the choice.
                    intent.putExtra("ss", (Serializable)mRadios);
                    intent.putExtra("id", position);
                    startActivity(intent);

                }
            });

            // Id 2007 is the last button of the second row, created by addButtonRow above.
            moreButton = view.findViewById(2000+7);
            // isUnfolded is true only while rows 3 and 4 are shown, so a rebuilt view shows them again.
            if(!isUnfolded){
                // While folded, button 2007 shows the more label instead of its category title.
                moreButton.setText(moreTitle);
            }else{
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
            }

            // Each new view asks for the ranked list again, and the answer replaces the current
            // rows.
            loadRadios();

            rankMoreButton = view.findViewById(R.id.moreRank);
            rankMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectRadioPageActivity)getActivity()).setTabHostCurrent(2);
                }
            });

            return view;
        }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Tells the host, through the same cast, that tab index 0 is current.
        super.onActivityCreated(savedInstanceState);
        ((SelectRadioPageActivity)getActivity()).setLastIndex(0);
    }

    /**
     * Adds four buttons to the layout with this id. Each button gets id 2000+i+row*4 and the title
     * at that index; for example, row 2 with i 1 gives id 2009 and title 外语台. Every button uses
     * this fragment as its click listener, so onClick tells them apart by id alone.
     */
    public  View  addButtonRow(View view,int id,int row){

            LinearLayout layout = view.findViewById(id);
            Button[] buttons = new Button[4];
            for(int i = 0;i<4;++i){
                buttons[i]= new Button(layout.getContext());
                buttons[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
                buttons[i].setId(2000+i+row*4);
                if(!(buttonTitle[i+row*4].equals(""))){
                    buttons[i].setText(buttonTitle[i+row*4]);
                }
                buttons[i].setTextColor(Color.parseColor("#F5F5DC"));
                buttons[i].setBackgroundColor(Color.parseColor("#FF4081"));
                // These params, which fill the width with weight 1, replace the width-0 params set
                // above, so the four buttons get equal weight in the row.
                buttons[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));

                LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) buttons[i].getLayoutParams();
                // setMargins takes pixels, so every button gets a 10 px gap on each side.
                layoutParams.setMargins(10, 10, 10,10);
                buttons[i].setLayoutParams(layoutParams);

                buttons[i].setOnClickListener(this);
                layout.addView(buttons[i]);
            }
        return view;
    }


        @Override
        public void onClick(View view) {
            // The two toggle branches are checked before the range test. While folded, a tap on
            // 2007 only unfolds and does not open category 7; once unfolded, the same button falls
            // to the range branch.
            if(view.getId() == 2000+7&&isUnfolded==false){//点击更多按钮，仅能从未展开到展开
                ((Button)view).setText(buttonTitle[7]);
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                isUnfolded = true;
            }else if(view.getId()==2000+15&&isUnfolded==true){   //点击收起按钮
                isUnfolded =false;
                ((Button)view).setText(moreTitle);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                moreButton.setText(moreTitle);//收起按钮，点击还原出更多按钮，并设置文字内容
            }
            else if(view.getId()>=2000&&view.getId()<2014){  //点击按钮跳转各类列表界面（2014为空白按钮，无分类）

                // The handler is a static field of the target activity, so it is set again just
                // before each start.
                exhibitionListActivity.setParentHandler(mListHandler);
                // For example, tapping id 2003 (经济台) passes listNumber 3, so the list loads
                // category categoryIds[3], which is 11.
                exhibitionListActivity.actionStart(getActivity(),7007,view.getId()-2000);
                //7007 不小于 10，列表按分类加载
            }

            // The image shortcuts are checked apart from the chain above; their ids are layout
            // ids, not generated ones.
            int id = view.getId();
            if (id == R.id.countryRadioID) {
                openRadioType(1);
            } else if (id == R.id.provinceRadioID) {
                openRadioType(2);
            } else if (id == R.id.InternetRadioID) {
                openRadioType(3);
            }
        }

    /**
     * 列表界面选中电台后，带着列表和位置打开播放界面（同本页列表的点击）。
     */
    Handler mListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getActivity() is null once the fragment is detached, and the chosen radio is then
            // dropped without opening the player.
            if (msg.what == exhibitionListActivity.RADIO_LIST_UPDATE && getActivity() != null) {
                Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
                intent.putExtra("ss", (Serializable) msg.obj);
                intent.putExtra("id", msg.arg1);
                startActivity(intent);
            }
        }
    };

    /**
     * Type 2 goes through ProvinceActivity, which receives the same handler; other types open the
     * list directly. The 10000 passed as listNumber is read by the list only for type 2, so here
     * it has no effect.
     */
    private  void  openRadioType(int radioType){
        switch (radioType){
            case 2:
                Intent  intent = new Intent(getActivity(),ProvinceActivity.class);
                ProvinceActivity.SetHomeHandler(mListHandler);
                startActivity(intent);
                break;
            default:
                exhibitionListActivity.setParentHandler(mListHandler);
                exhibitionListActivity.actionStart(getActivity(),radioType,10000L);
                break;
        }
    }

        /**
         * Asks for 10 ranked radios. On success the rows replace mRadios in place, keeping the
         * list the adapter holds; on error only a log line is written.
         */
        public void loadRadios() {
            Map<String, String> map = new HashMap<>();
            map.put("radio_count", "10");
            CommonRequest.getRankRadios(map, new IDataCallBack<RadioList>() {
                @Override
                public void onSuccess(RadioList radioList) {
                    if (radioList != null) {
                        if (radioList.getRadios() != null) {
                            mRadios.clear();
                            mRadios.addAll(radioList.getRadios());
                            mRadioAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Log.v("SSSS", msg);
                }
            });
        }
    }
