/*
 * Shows a full-screen popup menu of game actions whose rows depend on the deal type read from
 * WinDealDB, and reports the chosen action to an NDListAlertListener. The constructor decides the
 * deal type, configures the window, and inflates one of three layouts, recording the matching row
 * layout in mCount. It then builds the rows with fillDataList and binds them through
 * NDList2Adapter. Tapping a row dismisses the window, which fires onDismiss, and then passes the
 * row's fixed mIndex, not its position, to onClickItem.
 */
package com.pelnevel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.little.tools.VBTool;
import com.little.tools.VGResourceHelper;
import com.pelnevel.solitaire.WinDealDB;

import java.util.ArrayList;
import java.util.List;

public class NDListAlert extends PopupWindow  implements AdapterView.OnItemClickListener{
    Activity mContext;
    private NDListAlertListener mListener;
    List<MD2Cell> szDataList;
    NDList2Adapter mAdapter;
    ListView listView;
    private View view_content;
    private View conentView;
    private ImageButton btn_close;
    private int mCount;
    private int mDealType = 1;

    public NDListAlert(Activity context, NDListAlertListener listener) {
        mContext = context;
        mListener = listener;
        mDealType = WinDealDB.instance().getDealLogType();
        // Same rule as NDStatistics.freshData: a parsed testType of 0 forces deal type 1, while a
        // missing or unparsable value keeps the stored deal type.
        int testType = 1;
        try {
            String strTestType = VBTool.GetUMConfig("testType");
            if(!strTestType.isEmpty()){
                testType = Integer.parseInt(strTestType);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if(testType == 0){
            mDealType=1;
        }

        initView();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Deal type 5 uses the two-row layout, 1 uses the five-row layout, and every other value
        // uses the four-row one. mCount tells the adapter which row layout matches.
        if(mDealType == 5){
            conentView = inflater.inflate(VGResourceHelper.getLayoutId("nd4_list_alert_view2"),null);
            mCount = 2;
        }else {
            if (mDealType == 1) {
                conentView = inflater.inflate(VGResourceHelper.getLayoutId("nd2_list_alert_view"), null);
                mCount = 5;
            } else {
                conentView = inflater.inflate(VGResourceHelper.getLayoutId("nd4_list_alert_view"), null);
                mCount = 4;
            }
        }
        setContentView(conentView);
        // Each of the three layouts must define the android.R.id content, list and button1 ids, or
        // the calls below get a null view.
        view_content = conentView.findViewById(android.R.id.content);
        listView = (ListView)conentView.findViewById(android.R.id.list);
        btn_close = (ImageButton)conentView.findViewById(android.R.id.button1);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        view_content.setAnimation(AnimationUtils.loadAnimation(mContext, VGResourceHelper.getAnimId("nd_dialog_enter")));
        fillDataList();
        mAdapter = new NDList2Adapter(mContext, szDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Builds rows in a fixed order with indices 0 to 4, and deal and replay are always present.
     * For deal type 5 nothing else is added. Otherwise type 2 drops index 1, type 3 drops index 2
     * and type 4 drops index 3, so type 2 gives [0, 2, 3, 4]. A new list replaces szDataList, so
     * an existing adapter keeps the old list until a new adapter is set.
     */
    void fillDataList(){
        szDataList = new ArrayList<NDListAlert.MD2Cell>();
        MD2Cell cell0 = new MD2Cell();
        cell0.mResId = VGResourceHelper.getDrawableId("nd1_random");
        cell0.mTitle = mContext.getString(VGResourceHelper.getStringId("menu_deal"));
        cell0.mIndex = 0;
        szDataList.add(cell0);
        if(mDealType!=5) {
            if(mDealType!=2) {
                MD2Cell cell1 = new MD2Cell();
                cell1.mResId = VGResourceHelper.getDrawableId("nd1_live");
                cell1.mTitle = mContext.getString(VGResourceHelper.getStringId("menu_win"));
                cell1.mIndex = 1;
                szDataList.add(cell1);
            }
            if(mDealType!=3) {
                MD2Cell cell2 = new MD2Cell();
                cell2.mResId = VGResourceHelper.getDrawableId("nd1_everyday");
                cell2.mTitle = mContext.getString(VGResourceHelper.getStringId("menu_daily_challenge"));
                cell2.mIndex = 2;
                szDataList.add(cell2);
            }
            if(mDealType!=4) {
                MD2Cell cell3 = new MD2Cell();
                cell3.mResId = VGResourceHelper.getDrawableId("nd1_many_people");
                cell3.mTitle = mContext.getString(VGResourceHelper.getStringId("menu_multiplayer"));
                cell3.mIndex = 3;
                szDataList.add(cell3);
            }
        }
        MD2Cell cell4 = new MD2Cell();
        cell4.mResId = VGResourceHelper.getDrawableId("nd1_again");
        cell4.mTitle = mContext.getString(VGResourceHelper.getStringId("menu_replay"));
        cell4.mIndex = 4;
        szDataList.add(cell4);
    }

    /**
     * 初始化窗口
     */
    private void initView(){
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Does nothing if the window is already showing, so onShow fires once each time the window
     * appears, centred in the parent's window.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            if (mListener != null) {
                mListener.onShow();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Log.i("Test", "onItemClick: " + position);
        dismiss();
        if (mListener != null) {
            mListener.onClickItem( szDataList.get(position).mIndex );
        }
    }


    /**
     * Row data holding the drawable id, localized title and action index. It is an inner class, so
     * instances need an enclosing NDListAlert.
     */
    public final class MD2Cell {
        int mResId;
        String  mTitle;
        int mIndex;
    }

    /**
     * View holder stored in each row view's tag, so recycled rows skip findViewById.
     */
    public final class MDView {
        public ImageView icon;
        public TextView  title;
    }

    public class NDList2Adapter extends  BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<MD2Cell> data;
        public NDList2Adapter(Context context, List<MD2Cell> data) {
            this.data = data;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {return data.size();}
        @Override
        public Object getItem(int position) {return data.get(position);}
        @Override
        public long getItemId(int position) {return position;}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MDView holder;
            if (convertView == null) {
                holder = new NDListAlert.MDView();
                if(mCount == 5) {
                    convertView = layoutInflater.inflate(VGResourceHelper.getLayoutId("nd2_md_view"), null);
                }else if(mCount == 4){
                    convertView = layoutInflater.inflate(VGResourceHelper.getLayoutId("nd4_md_view"), null);
                }else if(mCount == 2){
                    convertView = layoutInflater.inflate(VGResourceHelper.getLayoutId("nd4_md_view2"), null);
                }
                holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.title = (TextView) convertView.findViewById(android.R.id.title);
                convertView.setTag(holder);
                Log.i("Test", "getView: " + convertView.getWidth() + "," + convertView.getHeight());
            } else {
                holder = (MDView) convertView.getTag();
            }
            holder.icon.setImageResource(data.get(position).mResId);
            holder.title.setText(data.get(position).mTitle);
            return convertView;
        }
    }


    /**
     * Callbacks from the popup; each call is skipped when the listener is null.
     */
    public interface NDListAlertListener {
        void onClickItem(int index);
        void onShow();
        void onDismiss();
    }
}
