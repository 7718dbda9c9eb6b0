/*
 * Shows the college types from the server as a multi-select list and returns the choices to the
 * caller. onCreate reads the isEdit, collegeMap and collegeTypeNum extras, wires the list click
 * listener and calls loadColleges, whose callback fills selectionMap for every position and
 * installs the adapter. The click listener, the adapter and returnResult all share selectionMap,
 * keyed by list position, and selectedCount. Both the back key and the back button go through
 * returnResult, which puts the selected IDs, names, the position map as JSON and the count into
 * the result with code 1000 and then finishes.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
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
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择院校类型界面
 */

public class SelectCollegeTypeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;                                      //ListView
    private CollegeSelectAdapter adapter;                           //Adapter
    /**
     * Position-keyed map of selection states as JSON, received from the caller in the same form
     * that returnResult writes back.
     */
    private String collegeMapJson;                                  //院校意向map
    /**
     * Starts from the collegeTypeNum extra and is changed by one on each toggle; it is not
     * recounted from selectionMap.
     */
    private int selectedCount = 0;
    private ArrayList<CollegeTypeItem> collegeTypes;                //院校类型信息
    private TextView countText;
    /**
     * Gets a key for every position once loading succeeds; before that it is empty, and a click or
     * getView would fail on the null lookup.
     */
    private Map<Integer,Boolean> selectionMap;
    /**
     * When false, row clicks open a notice dialog and leave the selection unchanged.
     */
    private boolean editable = true;

    /**
     * 返回结果
     */
    private void returnResult(){
        ArrayList<String> nameSelect = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<String>();
        // Loops over position keys 0 to size-1; before loading the map is empty, so both lists
        // come back empty.
        for(int i=0;i<selectionMap.size();i++){
            if(selectionMap.get(i)){
                ids.add(String.valueOf(collegeTypes.get(i).id));
                nameSelect.add(collegeTypes.get(i).name);
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("collegeIdSelect", ids);
        intent.putStringArrayListExtra("collegeNameSelect", nameSelect);
        // Keyed by position, so on a later launch loadColleges can copy it back by position.
        intent.putExtra("collegeMap", JSONObject.toJSONString(selectionMap));
        // Sends back selectedCount as it stands, including the value passed in when nothing was
        // changed.
        intent.putExtra("collegeTypeNum",selectedCount);
        // Result code 1000 is set on both exit paths, since each one goes through this method.
        setResult(1000, intent);
        finish();
    }

    /**
     * 显示提示dialog
     * @param message
     */
    private void showMessageDialog(String message) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * 加载院校类型数据
     */
    private void loadColleges() {
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            //未登录
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else{
            //已登录
            HttpUtils.post().url("https://api.service.example/api/2.0/biz/universityFeature.json")
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("sn",sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo info, int i) {
                            if(info != null && info.status == 1 && info.result != null){
                                //返回数据有效
                                CollegeTypeInfo collegeTypeInfo = JSONObject
                                        .parseObject(info.result.toString(), CollegeTypeInfo.class);
                                if(collegeTypeInfo != null && collegeTypeInfo.universityTypes != null){
                                    //有效
                                    if(collegeTypeInfo.universityTypes.size() > 0){
                                        collegeTypes = collegeTypeInfo.universityTypes;
                                        if(!TextUtils.isEmpty(collegeMapJson)){
                                            // Saved states are copied by position onto the list just
                                            // loaded; positions without a saved state start unchecked.
                                            Map<Integer,Boolean> savedMap = JSONObject.parseObject(collegeMapJson,new TypeReference<Map<Integer,Boolean>>(){});
                                            for(int j=0;j<collegeTypes.size();j++){
                                                Boolean saved = savedMap.get(j);
                                                selectionMap.put(j,saved != null && saved);
                                            }
                                            // The label uses the count received from the
                                            // collegeTypeNum extra, e.g. a count of 2 shows
                                            // "(已选2个)".
                                            countText.setText("(已选"+selectedCount+"个)");
                                        }else{
                                            // With no saved map, every position starts unchecked,
                                            // so each key exists before any click or redraw.
                                            for(int j=0;j<collegeTypes.size();j++){
                                                //初始化
                                                selectionMap.put(j,false);
                                            }
                                        }
                                        // The adapter is only set after every position has a key
                                        // in selectionMap, because getView unboxes
                                        // selectionMap.get(i).
                                        adapter = new CollegeSelectAdapter(SelectCollegeTypeActivity.this,collegeTypes);
                                        listView.setAdapter(adapter);
                                    }
                                }
                            }else if(info != null && info.status == 0){
                                TipUtils.showToast(SelectCollegeTypeActivity.this,info.msg);
                            }
                        }

                        @Override
                        public void onAfter(int i) {
                            // onBefore and onAfter bracket the request, showing the loading
                            // indicator and then hiding it.
                            hideLoading();
                        }

                        @Override
                        public void onBefore(okhttp3.Request request, int i) {
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // NetworkErrorHandler reports whether it dealt with the exception;
                            // when it returns false, a generic error toast is shown instead.
                            if(!NetworkErrorHandler.handle(SelectCollegeTypeActivity.this,e)){
                                TipUtils.showToast(SelectCollegeTypeActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object o, int i) {
                            handleResponse((ResultInfo) o, i);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; returnResult sets the result and finishes the activity itself.
        returnResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.action_back:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_college);
        //初始化控件
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.action_title)).setText(getString(R.string.pre_setting));
        listView = (ListView) findViewById(R.id.lv_select_college);
        countText = (TextView) findViewById(R.id.tv_college_type_num);
        //Map
        selectionMap = new HashMap<>();
        //获取参数
        Intent intent = getIntent();
        // Defaults to true, so the list can be edited unless the caller passes isEdit as false.
        editable = intent.getBooleanExtra("isEdit",true);
        collegeMapJson = intent.getStringExtra("collegeMap");
        // Defaults to 0 when the caller passes no count.
        selectedCount = intent.getIntExtra("collegeTypeNum",0);
        //添加列表项点击响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In view-only mode a click shows a dialog, and neither the map nor the count
                // changes.
                if(editable){
                    // Toggles the clicked position and moves the count with it, e.g. a count of 2
                    // with an unchecked row clicked becomes 3.
                    if(selectionMap.get(i)){
                        //已选中，取消选择
                        selectionMap.put(i,false);
                        selectedCount--;
                    }else{
                        //进行选择
                        selectionMap.put(i,true);
                        selectedCount++;
                    }
                    // Rewrites the label after each toggle, e.g. "已选3个".
                    countText.setText("已选"+selectedCount+"个");
                    adapter.notifyDataSetChanged();
                }else{
                    showMessageDialog("此处仅可查看，不可修改意向设置");
                }
            }
        });
        // Runs last, so countText, selectionMap and the saved extras are ready when the callback
        // uses them.
        loadColleges();
    }

    /**
     * 院校选择Adapter
     */
    private class CollegeSelectAdapter extends BaseAdapter {

        private List<CollegeTypeItem> items;
        private LayoutInflater inflater;
        private Context context;

        CollegeSelectAdapter(Context context,List<CollegeTypeItem> types){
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
            // The position serves as the row ID, the same key used in selectionMap.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder;
            if(convertView == null){
                // Inflated against the list as parent without attaching it, so the row's layout
                // params from the XML are kept.
                convertView = inflater.inflate(R.layout.item_preference_select,viewGroup,false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.nameView.setText(getItemAt(i).name);
            // Both the CheckedTextView state and the status image are set on every call, so a
            // recycled row never keeps a previous row's mark.
            if(selectionMap.get(i)){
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
                nameView = (CheckedTextView) itemView.findViewById(R.id.tv_name);
                statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            }
        }
    }
}
