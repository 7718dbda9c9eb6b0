/*
 * Two-pane picker: the left list shows major groups, the right list shows the majors in the tapped
 * group, and the user checks majors that are handed back to the calling screen. Group data comes
 * from the "majorsall" file or, when that holds nothing, from the server through loadMajors, which
 * also writes the file. majorSelections maps group index to item index to checked, groupSelected
 * marks the highlighted group, groupHasSelection drives the left-pane tick, and selectedCount is
 * the running total in the header. A caller can pass an earlier majorMap JSON and count to restore
 * them, and isEdit false to make the right pane read-only. The back key and toolbar button return
 * ids, names, the map JSON and the count with result code 1000.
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
import com.mivivel.wish.model.MajorPreInfo;
import com.mivivel.wish.model.MajorPreItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SelectMajorActivity extends BaseActivity implements View.OnClickListener {

    private ListView leftListView;

    private ListView rightListView;

    private MajorGroupAdapter leftAdapter;

    private MajorItemAdapter rightAdapter;

    /**
     * Index of the group shown in the right pane; its default 0 matches the first group loaded
     * there on start.
     */
    private int selectedGroup;

    private List<MajorPreItem> majors;

    private TextView selectedCountView;

    /**
     * Seeded from the caller's majorNum rather than counted from the map, then moved by one on
     * each toggle.
     */
    private int selectedCount = 0;

    /**
     * Group index to highlighted; after setup and after each left tap exactly one key is true.
     */
    private Map<Integer, Boolean> groupSelected;

    /**
     * Outer key is the group index into majors, inner key the item index into that group's
     * subList; the whole map goes back to the caller as majorMap.
     */
    private Map<Integer, Map<Integer, Boolean>> majorSelections;

    /**
     * Group index to whether any of its items is checked; the left adapter shows or hides the tick
     * from it.
     */
    private Map<Integer, Boolean> groupHasSelection;

    /**
     * JSON of a previous majorSelections; when present it replaces the preset map wholesale.
     */
    private String savedMajorMap;

    /**
     * When false, right-pane taps show a tip instead of toggling.
     */
    private boolean isEditable = true;

    /**
     * 判断页面是返回逻辑
     * */
    private void returnSelectedMajors(){
        ArrayList<String> majorIdSelect = new ArrayList<String>();//存储id用于后面的相关数据请求
        ArrayList<String> majorNameSelect = new ArrayList<String>();//选中专业名字，为了上一个页面显示

        /*需要有两层循环，外层循环为组*/
        for(int i=0;majors!=null && i<majors.size();i++){
            // Walks group indexes of majors in order; groups without an entry or with nothing
            // checked are skipped.
            if(majorSelections.get(i)!=null && majorSelections.get(i).containsValue(true)){
                // Item indexes match subList positions, so in group 1 a map of {0:false, 1:true}
                // adds subList.get(1)'s id and name.
                for(int k=0;k<majorSelections.get(i).size();k++){
                    if(majorSelections.get(i).get(k)==true){
                        majorIdSelect.add(majors.get(i).subList.get(k).id);
                        majorNameSelect.add(majors.get(i).subList.get(k).name);
                    }
                }
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("majorIdSelect",majorIdSelect);
        intent.putStringArrayListExtra("majorNameSelect",majorNameSelect);//用于显示时候使用


        // The full map is serialized so the caller can pass it back as majorMap on the next visit.
        intent.putExtra("majorMap", JSONObject.toJSONString(majorSelections));
        // Sends the count as tracked by the toggles, not one derived from the map.
        intent.putExtra("majorNum",selectedCount);
        setResult(1000,intent);
        finish();

    }

    /**
     * 弹出提示框
     * */
    private void showTip(String text){
        // A one-button dialog whose button only dismisses it.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(text)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back returns the current selection instead of just closing.
        returnSelectedMajors();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.action_back://回退
                returnSelectedMajors();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_major);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.action_title)).setText(getString(R.string.pre_setting));
        leftListView= (ListView) findViewById(R.id.lv_select_left);
        rightListView= (ListView) findViewById(R.id.lv_select_right);
        selectedCountView= (TextView) findViewById(R.id.tv_major_num);
        groupSelected=new HashMap<>();
        majorSelections=new HashMap<>();
        groupHasSelection=new HashMap<>();

        /*获取上一个页面的数据，帮助显示*/
        Intent intent= getIntent();
        // Editing stays allowed when the caller does not pass isEdit.
        isEditable=intent.getBooleanExtra("isEdit", true);
        savedMajorMap=intent.getStringExtra("majorMap");//选择好的专业map
        // The caller's count is taken as the starting total; the header text is updated from it
        // only when a saved map is restored.
        selectedCount=intent.getIntExtra("majorNum",0);//选中的数量

        leftAdapter=new MajorGroupAdapter(this);
        leftListView.setAdapter(leftAdapter);
        rightAdapter=new MajorItemAdapter(this);
        rightListView.setAdapter(rightAdapter);
        //如果本地有专业数据
        MajorPreInfo majorPreInfo=(MajorPreInfo) ObjectStorage.readObjectFromFile(this, "majorsall");
        // The cached file is used only when it holds at least one group; otherwise the list is
        // fetched.
        if(majorPreInfo!=null&& majorPreInfo.majors!=null && majorPreInfo.majors.size()>0){
            majors= majorPreInfo.majors;//大专业列表
            for(int i=0;i<majors.size();i++){
                groupHasSelection.put(i, false);
                // Highlights group 0 to match the right pane, which starts on group 0's items.
                groupSelected.put(i,i==0);
                // Groups without items get no entry in majorSelections here.
                if(majors.get(i).subList!=null && majors.get(i).subList.size()>0){
                    Map<Integer,Boolean> itemMap=new HashMap<>();
                    for(int j=0;j<majors.get(i).subList.size();j++){
                        itemMap.put(j,false);
                    }
                    //预置专业map
                    majorSelections.put(i,itemMap);
                }
            }

            //上次已经设置
            if(!TextUtils.isEmpty(savedMajorMap)){
                // The parsed saved map replaces the preset one entirely, so its keys decide what
                // is checked.
                Map<Integer,Map<Integer,Boolean>> cache= JSONObject.parseObject(savedMajorMap,new TypeReference<Map<Integer,Map<Integer,Boolean>>>(){});
                majorSelections=cache;
            /*修改是否有专业被选中的标志*/
                for(int i=0;i<majors.size();i++){
                    // Rebuilds the left-pane ticks from the restored map.
                    if(majorSelections.get(i)!=null && majorSelections.get(i).containsValue(true)){
                        groupHasSelection.put(i,true);
                    }
                    else{
                        groupHasSelection.put(i,false);
                    }
                }
                selectedCountView.setText("(已选"+selectedCount+"个)");
            }
            leftAdapter.setItems(majors);
            // The right pane starts with the first group's items, matching selectedGroup's default
            // of 0.
            rightAdapter.setItems(majors.get(0).subList);
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
        }
        else{//本地也没有专业数据
            loadMajors();
        }

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys run from 0 to size-1, so this clears every highlight and sets only the
                // tapped group.
                for(int i=0;i<groupSelected.size();i++){
                    groupSelected.put(i, i == position);
                }
                rightListView.setVisibility(View.VISIBLE);
                //显示子类专业
                rightAdapter.setItems(majors.get(position).subList);
                // Must change together with the right adapter's items, because right-pane taps and
                // row drawing both read the map for selectedGroup.
                selectedGroup = position;//代表大类专业
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditable) {
                    // The map for the group shown on the right; position is the index within that
                    // group's subList.
                    Map<Integer,Boolean> itemSelections=majorSelections.get(selectedGroup);
                    // Flips the item and moves the total, so checking a third major turns a count
                    // of 2 into 3.
                    if(itemSelections.get(position)){
                        itemSelections.put(position,false);
                        selectedCount--;
                    }
                    else{
                        itemSelections.put(position,true);
                        selectedCount++;
                    }
                    //显示数量
                    selectedCountView.setText("(已选"+selectedCount+"个)");

                    // itemSelections is the same object already stored, so this put keeps it under
                    // the same key.
                    majorSelections.put(selectedGroup,itemSelections);//更新上次的专业设置
                    // The group keeps its tick only while at least one of its items is checked.
                    if(itemSelections.containsValue(true)){
                        groupHasSelection.put(selectedGroup,true);
                    }
                    else{
                        groupHasSelection.put(selectedGroup,false);
                    }
                    // The right adapter redraws check marks and the left one redraws the ticks.
                    rightAdapter.notifyDataSetChanged();
                    leftAdapter.notifyDataSetChanged();

                } else {
                    showTip("此处仅可查看，不可修改意向设置");
                }
            }
        });

    }


    /**
     * Draws each group as its name followed by its item count and reads groupSelected and
     * groupHasSelection by position for the highlight and the tick.
     */
    private class MajorGroupAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MajorPreItem> items;

        MajorGroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public MajorPreItem getItemAt(int position) {
            // Returns null when no items have been set yet.
            return items == null ? null : items.get(position);
        }

        public void setItems(List<MajorPreItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MajorGroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_preference_select_left, parent, false);
                holder = new MajorGroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MajorGroupHolder) convertView.getTag();
            }
            MajorPreItem item = items.get(position);

            // A group with 12 items shows as "name(12)", and a missing subList counts as 0.
            String nameInfo = item.name + "(" + (item.subList == null ? 0 : item.subList.size()) + ")";
            holder.nameView.setText(nameInfo);
            if (groupSelected.get(position)) {
                holder.nameView.setChecked(true);
            } else {
                holder.nameView.setChecked(false);
            }
            // INVISIBLE hides the tick but keeps its space, so row text stays aligned.
            if (groupHasSelection.get(position)) {
                //显示勾选图片
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class MajorGroupHolder {
            CheckedTextView nameView;
            ImageView statusView;

            public MajorGroupHolder(View view) {
                nameView = (CheckedTextView) view.findViewById(R.id.tv_name);
                statusView = (ImageView) view.findViewById(R.id.iv_status);
            }
        }
    }

    /**
     * Draws the majors of one group; the checked state comes from majorSelections for the current
     * selectedGroup, not from the items themselves.
     */
    private class MajorItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MajorPreItem> items;

        MajorItemAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public MajorPreItem getItemAt(int position) {
            // Returns null when no items have been set yet.
            return items == null ? null : items.get(position);
        }

        public void setItems(List<MajorPreItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MajorItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_preference_select, null);
                holder = new MajorItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MajorItemHolder) convertView.getTag();
            }
            MajorPreItem item = getItemAt(position);
            holder.nameView.setText(item.name);

            // Reads the map of selectedGroup, so the items set on this adapter must belong to that
            // same group.
            Map<Integer,Boolean> gourps=majorSelections.get(selectedGroup);
            if(gourps.get(position)){
                holder.nameView.setChecked(true);
                // Both branches set the state, because a recycled row would otherwise keep another
                // row's check mark; resource 0 clears the background.
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            }
            else {
                holder.nameView.setChecked(false);
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class MajorItemHolder {
            CheckedTextView nameView;
            ImageView statusView;

            public MajorItemHolder(View view) {
                nameView = (CheckedTextView) view.findViewById(R.id.tv_name);
                statusView = (ImageView) view.findViewById(R.id.iv_status);
            }
        }
    }

    /*从服务器加载专业数据*/
    private void loadMajors() {
        // An empty sn means no session, so the user is sent to login and this screen closes
        // without setting a result.
        String sn= WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)){
            Intent intent=new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            String url= "https://api.app-host.example/api/2.0/biz/majors.json";
            HttpUtils.post().url(url)
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("sn",sn)
                    .addHeader("custom-agent",AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object o,int id) {
                            // The cast assumes JsonCallback always delivers a ResultInfo.
                            handleResult((ResultInfo) o,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // handleError returns false for errors it did not deal with itself;
                            // only those get the generic toast.
                            if(!NetworkErrorHandler.handleError(SelectMajorActivity.this,e)){
                                TipUtils.showToast(SelectMajorActivity.this,getString(R.string.other_error));
                            }
                        }

                        public void handleResult(ResultInfo resultInfo,int id) {
                            // Status 1 means success and status 0 shows the server's message; any
                            // other status, or a null result, is ignored without feedback.
                            if(resultInfo!=null && resultInfo.status==1){
                                if(resultInfo.result!=null){
                                    MajorPreInfo majorPreInfo=JSONObject.parseObject(resultInfo.result.toString(), MajorPreInfo.class);
                                    if(majorPreInfo!=null && majorPreInfo.majors!=null && majorPreInfo.majors.size()>0){
                                        //写入数据
                                        ObjectStorage.writeObjectToFile(SelectMajorActivity.this, "majorsall", majorPreInfo);
                                        // The groups were just written to "majorsall", so later
                                        // visits read them from the file instead of the network.
                                        majors= majorPreInfo.majors;//大专业列表
                                        for(int i=0;i<majors.size();i++){
                                            groupHasSelection.put(i, false);
                                            groupSelected.put(i,i==0);
                                            // On this path every group gets a map, which is empty
                                            // when the group has no items.
                                            Map<Integer,Boolean> itemMap=new HashMap<>();
                                            for(int j=0;majors.get(i).subList!=null && j<majors.get(i).subList.size();j++){
                                                itemMap.put(j,false);
                                            }

                                            //预置专业map
                                            majorSelections.put(i,itemMap);
                                        }

                                        //上次
                                        if(!TextUtils.isEmpty(savedMajorMap)){
                                            // Restores a saved selection the same way onCreate
                                            // does for cached data.
                                            Map<Integer,Map<Integer,Boolean>> cache= JSONObject.parseObject(savedMajorMap,new TypeReference<Map<Integer,Map<Integer,Boolean>>>(){});

                                            majorSelections=cache;

                                            /*设置是否有专业被选中的标志*/
                                            for(int i=0;i<majors.size();i++){
                                                if(majorSelections.get(i)!=null && majorSelections.get(i).containsValue(true)){
                                                    groupHasSelection.put(i,true);
                                                }
                                                else{
                                                    groupHasSelection.put(i,false);
                                                }

                                            }
                                            selectedCountView.setText("(已选"+selectedCount+"个)");
                                        }
                                        //写调整数据
                                        leftAdapter.setItems(majors);
                                        // The right pane starts with the first group's items,
                                        // matching the highlight on group 0.
                                        rightAdapter.setItems(majors.get(0).subList);
                                        leftAdapter.notifyDataSetChanged();
                                        rightAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                            else if(resultInfo!=null && resultInfo.status==0){
                                TipUtils.showToast(SelectMajorActivity.this,resultInfo.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id)
                        {
                            // onBefore and onAfter bracket the request with the loading indicator.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id)
                        {
                            hideLoading();
                        }
                    });
        }
    }
}
