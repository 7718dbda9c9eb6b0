/*
 * Loads the province list from the server and shows it as a multi-select list with an extra first
 * row, "不限", that excludes all other rows. Checked state lives in checkedStates, keyed by list
 * position. The item click listener keeps row 0 checked exactly when no province is checked, and
 * the adapter draws each row's check image from the same array. The confirm button, enabled only
 * after the list loads, joins the selected ids into a comma-separated string returned by
 * getSelectedIds and moves the host's pager to page 2. The host must be a PreferenceSetActivity,
 * because onAttach casts to it.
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
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SelectAreaFragment extends Fragment implements View.OnClickListener {

    private PreferenceSetActivity preferenceActivity;

    private ListView listView;
    private Button sureButton;
    private TextView loadingText;

    private ProvinceAdapter adapter;
    private SparseBooleanArray checkedStates;
    private List<ProvinceItem> provinces;

    /**
     * selectedIds holds the string built on the most recent confirm.
     */
    private StringBuilder idBuilder;
    private String selectedIds;
    /**
     * Mirrors the checked state of rows 1 and up. It is refreshed only when a province is
     * unchecked, to test whether any province is still selected.
     */
    public Map<Integer, Boolean> selectedMap;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host. The host supplies the context,
        // toasts, finish and the view pager.
        preferenceActivity = (PreferenceSetActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_area, null);
        listView = (ListView) view.findViewById(R.id.lv_select_college);
        sureButton = (Button) view.findViewById(R.id.btn_sure);
        loadingText = (TextView) view.findViewById(R.id.tv_load);
        sureButton.setOnClickListener(this);
        // Stays disabled until loadProvinces fills the list, so onClick does not run while
        // provinces is unset.
        sureButton.setEnabled(false);

        checkedStates = new SparseBooleanArray();
        idBuilder = new StringBuilder();
        selectedMap = new HashMap<Integer, Boolean>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long rowId) {
                // Example with rows 不限, A, B: tapping A clears row 0 and checks A. Tapping A again
                // unchecks it, finds no true in selectedMap and rechecks row 0. Tapping row 0 at
                // any time checks it and clears A and B.
                if (position != 0) {
                    if (checkedStates.get(position)) {
                        checkedStates.put(position, false);// 当省份被选中的时候，再次选择代表取消该省份
                        // A key was put for every position when the list loaded, so size() equals
                        // the row count and this loop covers every province row.
                        for (int i = 1; i < checkedStates.size(); i++) {
                            selectedMap.put(i, checkedStates.get(i));
                        }
                        if (!selectedMap.containsValue(Boolean.valueOf(true))) {
                            checkedStates.put(0, true);// 当没有省份被选中时则选择不限
                        }
                    } else {
                        checkedStates.put(0, false);
                        checkedStates.put(position, true);
                    }
                } else {
                    if (!checkedStates.get(position)) {// 如果点中的是不限，并且不限没有被选中
                        checkedStates.put(0, true);
                    }
                    for (int i = 1; i < checkedStates.size(); i++) {// 其余全部置为false
                        checkedStates.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        loadProvinces();
        return view;
    }

    /**
     * 加载省份信息
     */
    private void loadProvinces() {
        // A missing sn means there is no session. The user is sent to LoginActivity and the host
        // is finished instead of making the request.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(preferenceActivity, LoginActivity.class));
            preferenceActivity.finish();
        } else {
            HttpUtils
                    .post()
                    .url("https://api.app.example/api/2.0/biz/province.json")
                    .addHeader("Content-Type",
                            "application/x-www-form-urlencoded").addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson()).build().execute(
                    new JsonCallback() {

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1
                                    && result.result != null) {
                                ProvinceInfo provinceInfo = JSONObject.parseObject(result.result.toString(), ProvinceInfo.class);
                                // A missing or empty list leaves the confirm button disabled and
                                // the list blank.
                                if (provinceInfo != null && provinceInfo.provinces != null && provinceInfo.provinces.size() > 0) {
                                    sureButton.setEnabled(true);
                                    // The server's list is changed in place: a placeholder with id
                                    // -1 goes to position 0, so position i in checkedStates
                                    // matches item i. A confirm with only the placeholder checked
                                    // yields "-1".
                                    provinces = provinceInfo.provinces;
                                    // 添加一个不限效果
                                    provinces.add(0, new ProvinceItem(-1, "不限"));
                                    for (int i = 0; i < provinces.size(); i++) {
                                        // Starts with only the placeholder checked.
                                        checkedStates.put(i, i == 0);
                                    }
                                    adapter = new ProvinceAdapter(preferenceActivity,
                                            provinces);
                                    listView.setAdapter(adapter);
                                }
                            } else if (result != null && result.status == 0) {
                                // Status 0 shows the server's message; other failures give no
                                // feedback.
                                TipUtils.showToast(preferenceActivity, result.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // The loading text is visible while the request runs, and onAfter
                            // hides it.
                            loadingText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAfter(int id) {
                            loadingText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(preferenceActivity, e)) {
                                TipUtils.showToast(preferenceActivity, preferenceActivity.getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:// 确认事件
                sureButton.setEnabled(false);
                // Ids of checked rows are appended in list order, each followed by a comma. For
                // example, ids 3 and 7 give "3,7,", and removing the trailing comma leaves "3,7".
                // Some row is always checked, so there is always a comma to remove.
                for (int i = 0; i < provinces.size(); i++) {
                    // 如果索引i处的地区是选中的
                    if (checkedStates.get(i)) {
                        idBuilder.append(provinces.get(i).id).append(",");
                    }
                }
                idBuilder.deleteCharAt(idBuilder.length() - 1);
                // Set before the page changes, so the next page can read the ids.
                selectedIds = String.valueOf(idBuilder);

                // 点击确定进入下一项
                preferenceActivity.viewPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null until confirm has been tapped once.
     */
    protected String getSelectedIds() {
        return selectedIds;
    }

    /**
     * Reads the fragment's checkedStates directly, so calling notifyDataSetChanged after a state
     * change is enough to redraw the check images.
     */
    private class ProvinceAdapter extends BaseAdapter {

        private List<ProvinceItem> items;
        private Context context;
        private LayoutInflater inflater;

        ProvinceAdapter(Context context, List<ProvinceItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }

        public ProvinceItem getProvince(int position) {
            // Only a null list yields null; a position outside the list throws.
            return items == null ? null : items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getProvince(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder holder;
            // Rows are recycled, with the ViewHolder kept as the view's tag to avoid repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_preference_select, null);
                holder = new ProvinceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) convertView.getTag();
            }
            // 填充数据
            holder.nameView.setText(getProvince(position).name);
            // A checked row gets the accord_yes image, while an unchecked row clears it with
            // resource 0. Because both cases are set, a recycled row never keeps a stale check.
            if (checkedStates.get(position)) {
                holder.statusView
                        .setBackgroundResource(R.drawable.accord_yes);
            } else {
                holder.nameView.setChecked(false);
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class ProvinceViewHolder {
            CheckedTextView nameView;
            ImageView statusView;

            public ProvinceViewHolder(View rootView) {
                this.nameView = (CheckedTextView) rootView
                        .findViewById(R.id.tv_name);
                this.statusView = (ImageView) rootView
                        .findViewById(R.id.iv_status);
            }
        }
    }
}
