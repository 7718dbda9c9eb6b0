/*
 * Lists a university's enrollment plan for one level. initView reads levelId and universityId from
 * the arguments, onActivityCreated binds a PlanListAdapter to the list, and initData posts both
 * ids with the stored sn. A successful, non-empty result is handed to the adapter. The list is
 * then resized to the summed height of its rows so it shows fully inside a scrolling parent. The
 * host activity's loading indicator is shown before the request and hidden after it.
 */
package com.mivivel.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.BaseFragment;
import com.mivivel.wish.activity.BaseFragmentActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.adapter.PlanListAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlanAnalyseFragment extends BaseFragment {

    private PlanListAdapter planAdapter;
    private List<MajorListInfo.MajorsBean> majors;
    /**
     * Host cast in onAttach so the request callbacks can show and hide its loading indicator.
     */
    private BaseFragmentActivity activity;
    private ListView planList;
    private String levelId;
    private String universityId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_analyse;
    }

    @Override
    protected void initView(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        // Arguments must be set by the creator; a missing key leaves the id null, and the null is
        // sent in the request.
        levelId = getArguments().getString("levelId");
        universityId = getArguments().getString("universityId");
    }

    @Override
    protected void initData() {
        super.initData();
        loadRecommendedMajors();
    }

    /**
     * 获取招生计划
     */
    public void loadRecommendedMajors() {
        // Without a stored sn it opens login, finishes the host activity and skips the request.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("universityId", universityId);
        PostFormBuilder postForm = HttpUtils.post().url("https://api.wish.example/api/3.0/biz/apply4college/recommend/enrollmentOfUniversity.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn);
        postForm.params(params).build().execute(new JsonCallback<ResultInfo>() {

            @Override
            public void onResponse(ResultInfo response, int id) {
                if (response == null || response.status != 1) {
                    return;
                }
                if (response.result == null)
                    return;
                MajorListInfo majorListInfo = JSON.parseObject(response.result.toJSONString(), MajorListInfo.class);
                // A null or empty majors list leaves the adapter and the list height unchanged.
                if (majorListInfo.getMajors() != null) {
                    majors = majorListInfo.getMajors();
                    if (majors.size() > 0) {
                        planAdapter.setData(majors);
                        planAdapter.notifyDataSetChanged();
                        // The height is recomputed after the adapter has the new rows, because the
                        // sum depends on the rows the adapter now returns.
                        adjustListHeight(planList);
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Hides the indicator that onBefore showed when the request started.
                activity.hideLoading();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                activity.showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // getActivity is checked first because the fragment may already be detached when
                // the error arrives.
                if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                    TipUtils.showToast(getActivity(), getString(R.string.other_error));
                }
            }
        });
    }
    /**
     * listview嵌套scrollview，listview的显示高度问题
     * listview根据数据改变高，防止出现子项显示不全
     */
    public void adjustListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) { // 所有子项的实际内容高的累计
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height
            // without a width limit.
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 计算所有子项的高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, e.g. 3 rows of 100 px with a 2 px divider give 300 + 2 ×
        // 2 = 304 px.
        totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        params.height = totalHeight;// listView.getDividerHeight()获取子项间分隔符的高度
        listView.setLayoutParams(params);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the fragment's view.
        planList = (ListView) getView().findViewById(R.id.plan_list);
        planAdapter = new PlanListAdapter(getActivity(), R.layout.item_plan_list, universityId, levelId);
        planList.setAdapter(planAdapter);

        //解决listview嵌套scrollview后高度没了的问题
        adjustListHeight(planList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseFragmentActivity) context;
    }
}
