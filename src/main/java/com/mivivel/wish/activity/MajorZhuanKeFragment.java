/*
 * Lists diploma-2 majors as a three-level tree through NestedMajorAdapter inside an
 * ExpandableListView. onCreateView first reads a cached MajorInfo stored under "majorzhuanke" and
 * requests the server only when that cache is missing or has no majors. A successful response
 * replaces majors, rewrites the cache and refreshes the adapter. Expanding one group collapses the
 * others. A leaf click opens PlanSelectCollegeActivity or MajorDetailActivity, depending on the
 * majorFrom argument.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.NestedMajorAdapter;
import com.mivivel.wish.model.MajorInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 专科专业
 */
public class MajorZhuanKeFragment extends Fragment implements ExpandableListView.OnGroupExpandListener, NestedMajorAdapter.OnChildMajorClickListener {
    private ExpandableListView majorList;
    private Activity activity;
    private NestedMajorAdapter adapter;

    /**
     * majorFrom and projectId come from the arguments and stay 0 without them. A majorFrom value
     * of 1 selects the plan flow in onChildClick2.
     */
    private int majorFrom;
    private int projectId;

    /**
     * This list is handed to the adapter and read by index in onGroupExpand and onChildClick2, so
     * it must match what the adapter shows.
     */
    private List<MajorItem> majors = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_major_zhuanke, null);
        majorList = (ExpandableListView) view.findViewById(R.id.major_list);
        adapter = new NestedMajorAdapter(activity);
        majorList.setAdapter(adapter);
        majorList.setOnGroupExpandListener(this);
        adapter.setListener(this);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            majorFrom = arguments.getInt("majorFrom", 0);
            projectId = arguments.getInt("projectId", 0);
        }

        // Once a non-empty cache exists, this fragment shows it without contacting the server. The
        // cache is written only in loadMajors.
        MajorInfo majorInfo = (MajorInfo)ObjectStorage.readObjectFromFile(activity, "majorzhuanke");
        if (majorInfo != null && majorInfo.majors != null && majorInfo.majors.size() > 0) {
            majors = majorInfo.majors;
            adapter.setMajors(majors);
            adapter.notifyDataSetChanged();
        } else {
            loadMajors();
        }
        return view;
    }

    private void loadMajors() {
        String sn = WishPreferences.getSn();
        // Without sn, the user is sent to LoginActivity and the host finishes, and no request is
        // made.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
        } else {
            String url = "https://api.service.example/api/2.0/biz/majors.json";
            // The request always asks for diploma 2 and sends no paging parameters, so the whole
            // tree arrives in one response.
            HttpUtils
                    .post()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("diploma", "2")
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1) {
                                // A null result.result gives null, which leaves the current list
                                // and cache untouched. A parsed MajorInfo is stored and passed to
                                // the adapter even if its majors list is null.
                                MajorInfo majorInfoNew = result.result == null ? null : JSONObject.parseObject(result.result.toString(), MajorInfo.class);
                                if(majorInfoNew != null) {
                                    majors = majorInfoNew.majors;
                                    ObjectStorage.writeObjectToFile(activity, "majorzhuanke", majorInfoNew);
                                    adapter.setMajors(majors);
                                    adapter.notifyDataSetChanged();
                                }
                            }else { // 统一处理错误信息
                                // Status 0 with code 10001 redirects to login, and other failures
                                // leave the screen as it is.
                                if(result != null && result.status == 0 && result.code == 10001) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }
                    });
        }
    }

    /**
     * 当列表展开时，将其他已展开的列表折叠
     * @param groupPosition
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Every index other than the expanded one is collapsed without checking its state, since
        // collapsing a collapsed group does nothing.
        for (int i = 0; i < majors.size(); i++) {
            if (i != groupPosition) {
                majorList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onChildClick2(int firstGroup, int secondGroup, int thirdGroup) {
        // The three indexes walk majors, then subList, then subList. For example, (0, 1, 2) reads
        // the third leaf of the second subgroup of the first group, and any index out of range
        // throws.
        MajorItem major = majors.get(firstGroup).subList.get(secondGroup).subList.get(thirdGroup);
        Intent intent;
        if (majorFrom == 1) {  // 学生专业志愿
            intent = new Intent(activity, PlanSelectCollegeActivity.class);
            intent.putExtra("isZhuanKe", true);
            intent.putExtra("projectId", projectId);

            // Each branch logs its own analytics event, tagged zhuanke, before the shared extras
            // are added.
            AVAnalytics.onEvent(activity, "3PlanMajorSelectCollege", "zhuanke");
        } else {
            intent = new Intent(activity, MajorDetailActivity.class);

            AVAnalytics.onEvent(activity, "3MajorDetail", "zhuanke");
        }
        // Both target activities receive the same name, id and code extras.
        intent.putExtra("majorName", major.name);
        intent.putExtra("majorId", major.id);
        intent.putExtra("majorCode", major.code);
        startActivity(intent);
    }
}
