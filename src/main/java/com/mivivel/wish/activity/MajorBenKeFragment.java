/*
 * Shows the undergraduate majors as a three-level expandable list inside a MajorActivity host, and
 * routes a tapped leaf major to another screen. onCreateView first tries the copy cached in local
 * storage under "majorbenke" and calls loadMajors only when that copy is missing or empty. A
 * successful fetch is written back to that cache and pushed into the adapter. The `majors` field
 * is shared by the expand listener and the click handler, so it must always hold the list the
 * adapter shows. onAttach must run before onCreateView, because the view code uses `activity`.
 */
package com.mivivel.wish.activity;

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
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class MajorBenKeFragment extends Fragment
        implements ExpandableListView.OnGroupExpandListener,
        NestedMajorAdapter.OnChildMajorClickListener {
    /**
     * Host set in onAttach; used for the loading indicator, intents, toasts and the storage calls.
     */
    private MajorActivity activity;
    private ExpandableListView majorsList;
    private NestedMajorAdapter majorAdapter;
    /**
     * Top-level groups, replaced wholesale by cached or fetched data; onGroupExpand and
     * onChildClick2 index into it.
     */
    private List<MajorItem> majors = new ArrayList<>();
    /**
     * Read from the arguments; 1 routes a leaf tap to the plan college picker, and any other
     * value, including the default 0, routes it to major detail.
     */
    private int majorFrom;
    /**
     * Forwarded only on the plan college route.
     */
    private int projectId;

    /**
     * Fetches the major tree; with no sn the user is sent to login and the host closes, since the
     * request cannot be built without the sn header.
     */
    private void loadMajors() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }
        // Form-encoded POST where diploma=1 selects the list this fragment shows.
        HttpUtils.post()
                .url("https://api.collegeapp.example/api/2.0/biz/majors.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("diploma", "1")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading indicator is shown and hidden only while a host reference is
                        // held.
                        if (activity != null) {
                            activity.showLoading();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        if (activity != null) {
                            activity.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // handle returns true when it has already reported the error; otherwise a
                        // generic toast is shown.
                        if (activity != null && !NetworkErrorHandler.handle(activity, e)) {
                            TipUtils.showToast(activity, activity.getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        parseResponse((ResultInfo) o, id);
                    }

                    public void parseResponse(ResultInfo response, int id) {
                        // Status 1 parses the result and refreshes the list; status 0 with code
                        // 10001 sends the user to login; any other outcome leaves the list
                        // unchanged.
                        if (null != response && response.status == 1) {
                            MajorInfo majorInfo = JSONObject.parseObject(response.result.toString(), MajorInfo.class);
                            if (null != majorInfo) {
                                majors = majorInfo.majors;
                                // Caches the parsed result so the next onCreateView skips the
                                // network.
                                ObjectStorage.writeObjectToFile(activity, "majorbenke", majorInfo);
                                majorAdapter.setMajors(majors);
                                majorAdapter.notifyDataSetChanged();
                            }
                        } else if (null != response && response.status == 0) {
                            if (response.code == 10001) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                                activity.finish();
                            }
                        }
                    }
                });
    }

    /**
     * Collapses every other group so that at most one stays open; for example, expanding group 2
     * of 5 collapses groups 0, 1, 3 and 4.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 只保留当前展开的分组
        for (int i = 0; i < majors.size(); i++) {
            if (i != groupPosition) {
                majorsList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MajorActivity, or this cast throws.
        activity = (MajorActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_major_benke, null);
        majorsList = rootView.findViewById(R.id.major_list);

        majorAdapter = new NestedMajorAdapter(activity);
        majorsList.setAdapter(majorAdapter);

        majorsList.setOnGroupExpandListener(this);
        majorAdapter.setListener(this);

        // Arguments are optional; without them both fields stay 0, which gives the major detail
        // route.
        Bundle bundle = getArguments();
        if (bundle != null) {
            majorFrom = bundle.getInt("majorFrom", 0);
            projectId = bundle.getInt("projectId", 0);
        }

        // A null object, a null list or an empty list all trigger a fetch; a non-empty cached list
        // is used as-is and no request is made.
        MajorInfo majorBenKe = (MajorInfo) ObjectStorage.readObjectFromFile(activity, "majorbenke");
        if (null == majorBenKe || null == majorBenKe.majors || majorBenKe.majors.size() <= 0) {
            loadMajors();
        } else {
            majors = majorBenKe.majors;
            majorAdapter.setMajors(majors);
            majorAdapter.notifyDataSetChanged();
        }
        return rootView;
    }

    /**
     * Walks group, then child, then type through the nested sub-lists to the leaf; for example (1,
     * 0, 2) picks majors[1].subList[0].subList[2].
     */
    @Override
    public void onChildClick2(int groupPosition, int childPosition, int typePosition) {
        Intent intent;
        MajorItem majorItem = majors.get(groupPosition).subList.get(childPosition).subList.get(typePosition);
        if (majorFrom == 1) {
            intent = new Intent(activity, PlanSelectCollegeActivity.class);
            intent.putExtra("projectId", projectId);
            AVAnalytics.onEvent(activity, "3PlanMajorSelectCollege", "benke");
        } else {
            intent = new Intent(activity, MajorDetailActivity.class);
            AVAnalytics.onEvent(activity, "3MajorDetail", "benke");
        }
        // Name, id and code are passed on both routes.
        intent.putExtra("majorName", majorItem.name);
        intent.putExtra("majorId", majorItem.id);
        intent.putExtra("majorCode", majorItem.code);
        startActivity(intent);
    }
}
