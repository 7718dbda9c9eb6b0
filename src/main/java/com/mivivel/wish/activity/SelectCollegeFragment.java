/*
 * Fetches the college types from the server, puts a synthetic "不限" entry at the top of the list
 * and, when the confirm button is pressed, builds a comma-separated ID string from the checked
 * rows. onAttach keeps the host PreferenceSetActivity. onCreateView wires the views and listeners
 * and then calls loadColleges, whose callback fills collegeTypes and checkedStates and installs
 * the adapter. The row click listener, the adapter's getView and onClick all read the same
 * checkedStates by list position, so its keys must line up with collegeTypes. After confirming,
 * the host pager moves to page index 1 and getSelectedIds hands out the result.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择院校类型的Fragment
 */
public class SelectCollegeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity set in onAttach; used as the Context for requests, toasts and the adapter, and
     * for its viewPager.
     */
    private PreferenceSetActivity activity;
    private CollegeTypeAdapter adapter;                         //院校类型Adapter
    /**
     * Keyed by list position, where 0 is the "不限" entry; after loading, at least one position is
     * always true, because the click rules re-check 0 whenever the last other choice is cleared.
     */
    private SparseBooleanArray checkedStates;                   //存放院校类型是否选中状态
    /**
     * Collects "id," pieces in onClick; it is created once in onCreateView and is not cleared
     * between uses.
     */
    private StringBuilder idBuilder;
    /**
     * Scratch copy of the states of positions 1 and up, filled only to test whether any real type
     * is still checked.
     */
    public Map<Integer,Boolean> selectionMap;
    private ListView listView;                                  //院校类型ListView
    private Button sureButton;                                  //确定
    private TextView loadingText;                               //加载中
    /**
     * Server list with the "不限" item (id -1) inserted at index 0, so its indexes match
     * checkedStates.
     */
    public ArrayList<CollegeTypeItem> collegeTypes;
    /**
     * Comma-separated IDs of the checked rows; null until the confirm button has been pressed.
     */
    public String selectedIds;

    /**
     * 加载院校类型数据
     */
    private void loadColleges() {
        // The stored sn identifies the logged-in user and is sent as a request header; an empty
        // value means no login.
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            //未登录
            startActivity(new Intent(activity, LoginActivity.class));
            // Closes the host activity so the user cannot come back to this screen without logging
            // in.
            activity.finish();
        }else{
            //已登录
            HttpUtils.post().url("https://api.service.example/api/2.0/biz/universityFeature.json")
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("sn",sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo info, int i) {
                            // Only status 1 with a non-null result is parsed; status 0 shows the
                            // server message, and any other outcome leaves the list empty and the
                            // button disabled.
                            if(info != null && info.status == 1 && info.result != null){
                                //返回数据有效
                                CollegeTypeInfo collegeTypeInfo = JSONObject
                                        .parseObject(info.result.toString(), CollegeTypeInfo.class);
                                if(collegeTypeInfo != null && collegeTypeInfo.universityTypes != null){
                                    //有效
                                    if(collegeTypeInfo.universityTypes.size() > 0){
                                        // The button stays disabled from onCreateView until a
                                        // non-empty list arrives, so onClick never runs against a
                                        // null collegeTypes.
                                        sureButton.setEnabled(true);
                                        collegeTypes = collegeTypeInfo.universityTypes;
                                        // Inserting at index 0 shifts each server item down by
                                        // one, e.g. a 3-item reply becomes 4 rows with "不限" first.
                                        collegeTypes.add(0, new CollegeTypeItem(-1,"不限"));
                                        // Seeds a key for every row, 0 true and the rest false, so
                                        // checkedStates.size() equals the row count in the click
                                        // loops.
                                        for(int j=0;j<collegeTypes.size();j++){
                                            //初始化
                                            checkedStates.put(j,j==0);
                                        }
                                        adapter = new CollegeTypeAdapter(activity,collegeTypes);
                                        listView.setAdapter(adapter);
                                    }
                                }
                            }else if(info != null && info.status == 0){
                                // A status of 0 carries a message from the server, which is shown
                                // to the user as a toast.
                                TipUtils.showToast(activity,info.msg);
                            }
                        }

                        @Override
                        public void onAfter(int i) {
                            loadingText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBefore(okhttp3.Request request, int i) {
                            loadingText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // NetworkErrorHandler reports whether it dealt with the exception;
                            // when it returns false, a generic error toast is shown instead.
                            if(!NetworkErrorHandler.handle(activity,e)){
                                TipUtils.showToast(activity, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int i) {
                            handleResponse((ResultInfo) o, i);
                        }
                    });
        }
    }

    /**
     * 返回选择的院校类型ID
     * @return
     */
    protected String getSelectedIds() {
        // Returns null if the user has not confirmed yet.
        return selectedIds;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with a ClassCastException if the fragment is attached to any other
        // activity type.
        activity = (PreferenceSetActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sure:
                //确定
                sureButton.setEnabled(false);       //禁用按钮
                // Walks the rows in list order, so the IDs come out in display order; e.g. rows 1
                // and 3 with ids 5 and 9 give "5,9,".
                for(int i=0;i<collegeTypes.size(); i++){
                    if(checkedStates.get(i)){
                        //选中
                        idBuilder.append(collegeTypes.get(i).id).append(",");       //拼接ID
                    }
                }
                // Drops the trailing comma ("5,9," becomes "5,9"); at least one row is always
                // checked, so there is a comma to remove, and with only "不限" checked the result is
                // "-1".
                idBuilder.deleteCharAt(idBuilder.length()-1);
                // Disabling the button first keeps a second tap from appending to idBuilder again.
                selectedIds = String.valueOf(idBuilder);
                // Moves the host pager to page index 1 with a smooth scroll.
                activity.viewPager.setCurrentItem(1,true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        View fragmentView = inflater.inflate(R.layout.select_college,null);
        //控件获取
        listView = fragmentView.findViewById(R.id.lv_select_college);
        sureButton = fragmentView.findViewById(R.id.btn_sure);
        loadingText = fragmentView.findViewById(R.id.tv_load);
        //添加监听器
        sureButton.setOnClickListener(this);
        // Kept disabled until loadColleges receives a non-empty list.
        sureButton.setEnabled(false);
        checkedStates = new SparseBooleanArray();
        idBuilder = new StringBuilder();
        selectionMap = new HashMap<>();
        //添加列表项点击响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing "不限" always leaves it checked and clears every specific type, even when
                // it was already checked.
                if(i == 0){
                    //点击了不限
                    if(!checkedStates.get(i)){
                        //未选中
                        checkedStates.put(0,true);
                    }
                    // Starts at 1 so that only the specific types are cleared.
                    for(int j=1;j<checkedStates.size();j++){
                        //清空选择
                        checkedStates.put(j,false);
                    }
                }else{
                    //不是不限
                    if(checkedStates.get(i)){
                        //已经选中
                        //取消选择
                        checkedStates.put(i,false);
                        // Copies the states of positions 1 and up so that containsValue can test
                        // whether any real type is still checked.
                        for(int j=1;j<checkedStates.size();j++){
                            selectionMap.put(j,checkedStates.get(j));
                        }
                        // If the last specific type was just cleared, "不限" is checked again, which
                        // keeps at least one row selected.
                        if(!selectionMap.containsValue(true)){
                            //没有任何选择
                            checkedStates.put(0,true);
                        }
                    }else{
                        //没有选中
                        //进行选择
                        checkedStates.put(0,false);     //取消不限
                        // Picking a specific type unchecks "不限", so the two kinds of choice are
                        // never checked together.
                        checkedStates.put(i,true);      //选择
                    }
                }
                // Rows draw their check mark from checkedStates, so the list has to be redrawn
                // after each change.
                adapter.notifyDataSetChanged();
            }
        });
        // Starts the request after the listeners and checkedStates exist, because the callback
        // writes into them.
        loadColleges();
        return fragmentView;
    }

    /**
     * 院校类型Adapter
     */
    private class CollegeTypeAdapter extends BaseAdapter {

        /**
         * Holds the fragment's own collegeTypes list, so the adapter's positions match
         * checkedStates.
         */
        private List<CollegeTypeItem> items;
        private LayoutInflater inflater;
        private Context context;

        CollegeTypeAdapter(Context context,List<CollegeTypeItem> types){
            this.context = context;
            this.items = types;
            this.inflater = LayoutInflater.from(this.context);
        }

        public CollegeTypeItem getItemAt(int position) {
            return items == null? null : items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the row ID, the same key used for checkedStates.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder;
            if(convertView == null){
                // Recycled rows reuse an ItemViewHolder stored in the view's tag, which avoids
                // repeated findViewById calls.
                convertView = inflater.inflate(R.layout.item_preference_select,null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.nameView.setText(getItemAt(i).name);
            // Both the CheckedTextView state and the status image are set on every call, so a
            // recycled row never keeps a previous row's mark.
            if(checkedStates.get(i)){
                //选中
                holder.nameView.setChecked(true);
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            }else{
                //未选中
                holder.nameView.setChecked(false);
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class ItemViewHolder{
            CheckedTextView nameView;
            ImageView statusView;
            public ItemViewHolder(View itemView){
                nameView = itemView.findViewById(R.id.tv_name);
                statusView = itemView.findViewById(R.id.iv_status);
            }
        }
    }
}
