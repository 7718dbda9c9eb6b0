/*
 * Shows a three-level list of majors in an expandable list and opens a detail or plan screen when
 * a leaf is tapped. The list is read first from a cached object file named majorbenke. Only when
 * that cache is missing or empty does loadMajors post diploma 1 and, on success, write the
 * response back to the same file. Only one group stays open at a time, and majorFrom and projectId
 * from the arguments decide which activity a leaf opens. The host must be a ReferActivity,
 * captured in onAttach before onCreateView builds the adapter with it.
 */
package com.mivivel.wish.fragment;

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
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MajorDetailActivity;
import com.mivivel.wish.activity.PlanSelectCollegeActivity;
import com.mivivel.wish.activity.ReferActivity;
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
import okhttp3.Request;

public class MajorFragment extends Fragment implements ExpandableListView.OnGroupExpandListener, NestedMajorAdapter.OnChildMajorClickListener {

    private ExpandableListView majorList;
    private NestedMajorAdapter adapter;
    private List<MajorItem> majors = new ArrayList<>();
    private ReferActivity activity;
    /**
     * A value of 1 sends leaf taps to PlanSelectCollegeActivity. Any other value, including the
     * default 0 when the argument is absent, sends them to MajorDetailActivity.
     */
    private int majorFrom;
    /**
     * Passed on only in the PlanSelectCollegeActivity route, and 0 when the argument is absent.
     */
    private int projectId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_major_benke, null);
        majorList = (ExpandableListView) view.findViewById(R.id.major_list);
        adapter = new NestedMajorAdapter(activity);
        majorList.setAdapter(adapter);
        majorList.setOnGroupExpandListener(this);
        adapter.setListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            majorFrom = arguments.getInt("majorFrom", 0);
            projectId = arguments.getInt("projectId", 0);
        }

        // A cached list is shown without any network call, so server-side changes are picked up
        // only when the cache is missing or empty.
        MajorInfo majorInfo = (MajorInfo) ObjectStorage.readObjectFromFile(activity, "majorbenke");
        if (majorInfo == null || majorInfo.majors == null || majorInfo.majors.size() <= 0) {
            loadMajors();
        } else {
            majors = majorInfo.majors;
            adapter.setMajors(majors);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    private void loadMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else {
            HttpUtils.post()
                    .url("https://api.school-app.example/api/2.0/biz/majors.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("diploma", "1")
                    .build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // The activity checks let the loading calls be skipped when no host is
                    // attached.
                    if (activity != null)
                        activity.showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    if (activity != null) {
                        activity.hideLoading();
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                }

                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null) {
                        if (resultInfo.status == 1) {
                            // A status 1 response is bound to MajorInfo through the result's
                            // string form, then saved as the new cache before the adapter is
                            // refreshed.
                            MajorInfo majorInfo = JSONObject.parseObject(resultInfo.result.toString(), MajorInfo.class);
                            if (majorInfo != null) {
                                majors = majorInfo.majors;
                                ObjectStorage.writeObjectToFile(activity, "majorbenke", majorInfo);
                                adapter.setMajors(majors);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (resultInfo.status == 0 && resultInfo.code == 10001) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ReferActivity) context;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapsing every other group keeps a single group expanded. The loop runs over the
        // number of top-level majors.
        for (int i = 0; i < majors.size(); i++) {
            if (i != groupPosition) {
                majorList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onChildClick2(int groupPosition, int childPosition, int subPosition) {
        // The three positions index a group, a child, then a sub entry, so the tapped leaf sits
        // two subList levels below its group.
        MajorItem majorItem = majors.get(groupPosition).subList.get(childPosition).subList.get(subPosition);
        Intent intent;
        // Each branch also logs an analytics event labelled benke before the activity starts.
        if (majorFrom == 1) {
            intent = new Intent(activity, PlanSelectCollegeActivity.class);
            intent.putExtra("projectId", projectId);
            AVAnalytics.onEvent(activity, "3PlanMajorSelectCollege", "benke");
        } else {
            intent = new Intent(activity, MajorDetailActivity.class);
            AVAnalytics.onEvent(activity, "3MajorDetail", "benke");
        }
        // Both target activities receive the leaf's name, id and code.
        intent.putExtra("majorName", majorItem.name);
        intent.putExtra("majorId", majorItem.id);
        intent.putExtra("majorCode", majorItem.code);
        startActivity(intent);
    }
}
