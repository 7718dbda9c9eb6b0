/*
 * Lists one college's majors in an expandable grouped list inside CollegeDetailActivity and loads
 * them once, when the fragment first becomes visible. onAttach stores the host activity, which
 * supplies the adapter context, the loading indicator and toasts. collegeId comes from the
 * fragment arguments in initView, while the college name and logo arrive from outside through
 * setters. Tapping a child row opens CollegeMajorActivity with that major's id, name and code plus
 * the college fields.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorExpandableAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XExpandableListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CollegeMajorFragment extends BaseFragment {

    private XExpandableListView majorListView;
    private MajorExpandableAdapter adapter;
    private View headerView;
    private RelativeLayout noDataLayout;
    private String collegeId;
    /**
     * Set by casting the context in onAttach, so attaching this fragment to any other activity
     * type throws ClassCastException.
     */
    private CollegeDetailActivity host;
    private String collegeName;
    private String collegeLogo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_college_major;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        majorListView = (XExpandableListView) view.findViewById(R.id.major_list);
        headerView = inflater.inflate(R.layout.listview_header_title, null);
        majorListView.addHeaderView(headerView);
        // Relies on host already being set by onAttach, which the fragment lifecycle runs before
        // the view is created.
        adapter = new MajorExpandableAdapter(host);
        majorListView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the list is filled only by loadMajors.
        majorListView.setPullRefreshEnable(false);
        majorListView.setPullLoadEnable(false);

        Bundle data = getArguments();
        if (data != null) {
            collegeId = data.getString("collegeId");
        }

        // Returns true, marking the click as handled even when no child item is found.
        majorListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MajorItem item = adapter.getChildItem(groupPosition, childPosition);
                if (item != null) {
                    Intent detail = new Intent(host, CollegeMajorActivity.class);
                    detail.putExtra("majorId", item.id);
                    detail.putExtra("collegeId", collegeId);
                    detail.putExtra("majorName", item.name);
                    detail.putExtra("majorCode", item.code);
                    // Name and logo are read at click time; they are null unless the setters were
                    // called first.
                    detail.putExtra("collegeName", collegeName);
                    detail.putExtra("collegeLogo", collegeLogo);
                    startActivity(detail);
                }
                return true;
            }
        });
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setCollegeLogo(String collegeLogo) {
        this.collegeLogo = collegeLogo;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Without a collegeId no request is made and the list stays empty.
        if (!TextUtils.isEmpty(collegeId)) {
            loadMajors(collegeId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (CollegeDetailActivity) context;
    }

    private void loadMajors(String collegeId) {
        LogConfig.parseCode("===========load Detail Data=" + collegeId);
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent login = new Intent(host, LoginActivity.class);
            startActivity(login);
            getActivity().finish();
        } else {
            String path = "https://api.campus-choice.example/api/2.0/university/majors.json";
            Map<String, String> params = new HashMap<>();
            // universityId is omitted when empty, although onFirstVisible only calls this method
            // with a non-empty id.
            if (!TextUtils.isEmpty(collegeId)) {
                params.put("universityId", collegeId);
            }

            HttpUtils.post()
                    .url(path)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            host.showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            host.hideLoading();
                            // Runs after both results and errors, so no-data visibility always
                            // ends up matching the adapter's group count.
                            if (adapter.getGroupCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(host, e)) {
                                TipUtils.showToast(host, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void handleResult(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                MajorInfo info = JSONObject.parseObject(response.result.toString(), MajorInfo.class);
                                // A missing or empty majors list leaves the adapter untouched, so
                                // groups loaded earlier would remain; onAfter then decides the
                                // final visibility.
                                if (info != null && info.majors != null && info.majors.size() > 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                    adapter.setMajors(info.majors);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        }
    }
}
