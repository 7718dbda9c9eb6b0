/*
 * Lets the user tick provinces from a list loaded from the server and returns the choice to the
 * caller. Ticks live in selectedMap, keyed by list position, alongside a separate running
 * selectedCount. A previous selection can be restored from the "areaMap" JSON and "areaTypeNum"
 * extras. With isEdit false, taps only show a dialog. Without a stored sn the screen goes to
 * LoginActivity instead of loading. Both back paths go through finishWithSelection, which returns
 * the chosen ids, names, the map as JSON and the count under result code 1000.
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
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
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
import okhttp3.Request;

/**
 * 选择大学地区
 */
public class SelectCollegeAreaActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Keys are list positions, not province ids, so a restored map lines up with the right
     * provinces only if the server returns them in the same order as when the JSON was saved.
     */
    private Map<Integer, Boolean> selectedMap;
    private String areaMapJson;
    /**
     * Adjusted by one on every toggle instead of being recounted from the map; its start value
     * comes from the "areaTypeNum" extra.
     */
    private int selectedCount = 0;
    private ListView collegeListView;
    private ProvinceAdapter adapter;
    private List<ProvinceItem> provinces;
    private TextView areaCountText;
    /**
     * Defaults to true when the extra is absent; false turns the list read-only.
     */
    private boolean isEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title))
                .setText(getString(R.string.pre_setting));
        collegeListView = (ListView) findViewById(R.id.lv_select_college);
        areaCountText = (TextView) findViewById(R.id.tv_area_type_num);
        // Stays empty until the province request succeeds; it is then filled, or replaced by the
        // parsed JSON map.
        selectedMap = new HashMap<>();
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("isEdit", true);
        areaMapJson = intent.getStringExtra("areaMap");
        selectedCount = intent.getIntExtra("areaTypeNum", 0);
        collegeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isEdit) {
                    // Toggles one entry and keeps the count in step. For example, with a count of
                    // 2, tapping an unticked row stores true and makes it 3, and tapping it again
                    // restores false and 2.
                    if (selectedMap.get(position)) {
                        selectedMap.put(position, false);
                        selectedCount -= 1;
                    } else {
                        selectedMap.put(position, true);
                        selectedCount += 1;
                    }
                    areaCountText.setText("已选" + selectedCount + "个");
                    // Redraws the rows so getView re-reads selectedMap and shows the new tick
                    // state.
                    adapter.notifyDataSetChanged();
                } else {
                    showTipDialog("此处仅可查看，不可修改意向设置");
                }
            }
        });

        loadProvinces();
    }

    private void loadProvinces() {
        String sn = WishPreferences.getSn();
        // With no sn, no request is sent; the login screen opens and this one closes at once.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // POST with form content type, plus the sn and app-info headers; the JsonCallback is
        // expected to hand back a ResultInfo in onResponse.
        HttpUtils.post().url("https://api.app.example/api/2.0/biz/province.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The loading indicator wraps the whole request: shown in onBefore and
                        // hidden in onAfter.
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // handleError returns false when it did not deal with the exception
                        // itself; only then is the generic error toast shown.
                        if (!NetworkErrorHandler.handleError(
                                SelectCollegeAreaActivity.this, e)) {
                            TipUtils.showToast(SelectCollegeAreaActivity.this,
                                    getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    public void handleResult(ResultInfo resultInfo, int id) {
                        // Status 1 with a result fills the list, and status 0 toasts the server
                        // message. A null response or any other status leaves the screen as it is.
                        if (null != resultInfo && resultInfo.status == 1 && resultInfo.result != null) {
                            ProvinceInfo provinceInfo = JSONObject.parseObject(resultInfo.result.toString(), ProvinceInfo.class);
                            // An empty or missing province list leaves the adapter unset, so the
                            // list stays blank and the map stays empty.
                            if (null != provinceInfo && null != provinceInfo.provinces && provinceInfo.provinces.size() > 0) {
                                provinces = provinceInfo.provinces;
                                if (!TextUtils.isEmpty(areaMapJson)) {
                                    // The parsed map replaces the empty one, then every missing
                                    // position is added as false. For example, a saved {0:true,
                                    // 2:true} with four provinces becomes {0:true, 1:false,
                                    // 2:true, 3:false}.
                                    selectedMap = JSONObject.parseObject(
                                            areaMapJson,
                                            new TypeReference<Map<Integer, Boolean>>() {
                                            });
                                    for (int i = 0; i < provinces.size(); i++) {
                                        if (!selectedMap.containsKey(i)) {
                                            selectedMap.put(i, false);
                                        }
                                    }
                                    // The label shows the count passed in by the caller, not one
                                    // recounted from the parsed map.
                                    areaCountText.setText("(已选" + selectedCount
                                            + "个)");
                                } else {
                                    // On a first visit every position starts unticked.
                                    for (int i = 0; i < provinces.size(); i++) {
                                        selectedMap.put(i, false);
                                    }
                                }

                                // The adapter is built only after the map holds an entry for every
                                // position, because getView reads selectedMap for each row.
                                adapter = new ProvinceAdapter(
                                        SelectCollegeAreaActivity.this,
                                        provinces);
                                collegeListView.setAdapter(adapter);
                            }
                        } else if (null != resultInfo && resultInfo.status == 0) {
                            TipUtils.showToast(SelectCollegeAreaActivity.this,
                                    resultInfo.msg);
                        }
                    }
                });
    }

    /**
     * Walks positions 0 to size-1 and collects the id and name of each ticked province in list
     * order. It also returns the map as JSON and the running count so the next visit can restore
     * them. Result code 1000 is set even when nothing changed or the screen was view-only.
     */
    private void finishWithSelection() {
        ArrayList<String> areaIdSelect = new ArrayList<>();
        ArrayList<String> areaNameSelect = new ArrayList<>();
        for (int i = 0; i < selectedMap.size(); i++) {
            if (selectedMap.get(i)) {
                areaIdSelect.add(String.valueOf(provinces.get(i).id));
                areaNameSelect.add(provinces.get(i).name);
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("areaIdSelect", areaIdSelect);
        intent.putStringArrayListExtra("areaNameSelect", areaNameSelect);
        intent.putExtra("areaMap", JSONObject.toJSONString(selectedMap));
        intent.putExtra("areaTypeNum", selectedCount);
        setResult(1000, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the toolbar back button, so the
        // current selection is always returned rather than discarded.
        finishWithSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finishWithSelection();
                break;
        }
    }

    private void showTipDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The dialog has one button, which just dismisses it; the selection is untouched.
        builder.setTitle(R.string.dialog_title).setMessage(message)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Reads the outer activity's selectedMap for each row's tick state, so it depends on that map
     * having an entry for every position it shows.
     */
    private class ProvinceAdapter extends BaseAdapter {

        private Context context;
        private List<ProvinceItem> provinces;
        private LayoutInflater inflater;

        ProvinceAdapter(Context context, List<ProvinceItem> provinces) {
            this.context = context;
            this.provinces = provinces;
            this.inflater = LayoutInflater.from(this.context);
        }

        class ViewHolder {
            CheckedTextView nameText;
            ImageView statusImage;

            public ViewHolder(View view) {
                nameText = (CheckedTextView) view.findViewById(R.id.tv_name);
                statusImage = (ImageView) view.findViewById(R.id.iv_status);
            }
        }

        public ProvinceItem getProvince(int position) {
            // Returns null when no list was given; getCount then reports 0, so getView is not
            // asked for rows.
            return provinces == null ? null : provinces.get(position);
        }

        @Override
        public int getCount() {
            return provinces == null ? 0 : provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return getProvince(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, matching the position keys of selectedMap.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated only when the list has none to recycle; the ViewHolder in
            // the tag saves repeated findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_preference_select, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(getProvince(position).name);
            // Both branches set the checked state and the image because a recycled row still shows
            // the previous row's state; a resource id of 0 clears the background image.
            if (selectedMap.get(position)) {
                holder.nameText.setChecked(true);
                holder.statusImage
                        .setBackgroundResource(R.drawable.accord_yes);
            } else {
                holder.nameText.setChecked(false);
                holder.statusImage
                        .setBackgroundResource(0);
            }
            return convertView;
        }
    }
}
