/*
 * Shows a recommended range of schools for one level and lets the host fill in a chosen school for
 * a given row. onCreateView reads the level, major count and plan id from the arguments.
 * onActivityCreated builds the WishRankAdapter and calls loadRecommendRange once. A successful
 * response stores its entries in datas and hands them to the adapter. selectUniversity later edits
 * one of those entries in place and redraws the list, so it has an effect only after a load has
 * succeeded.
 */
package com.mivivel.wish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.adapter.WishRankAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishRankInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 录取预测
 */
public class AdmissionPredictFragment extends Fragment {

    private ListView schoolList;
    private WishRankAdapter adapter;
    /**
     * Kept as a string because it is sent as a form parameter; the value comes from the "id"
     * argument.
     */
    private String levelId;
    private int majorCount;
    /**
     * A value of -1 leaves planId out of the request; a missing argument reads as 0, which is sent
     * as "0".
     */
    private int planId;
    /**
     * Null until the first successful response, which is why selectUniversity checks it.
     */
    private List<WishRankInfo.DatasBean> datas;

    /**
     * Redirects to login and finishes the host when no sn is stored; otherwise it posts type "2",
     * the level and, when given, the plan id.
     */
    private void loadRecommendRange() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("levelId", levelId);
        // For example, planId 12 is sent as "12".
        if (planId != -1 ) params.put("planId",""+planId);
        HttpUtils.post()
                .url("https://api.app.example/api/3.0/apply4college/predict/recommendRange.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn",sn)
                .params(params)
                .build()
                .connTimeOut(2500)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // On a failed status or an empty result, the list keeps whatever it showed
                        // before.
                        if (response != null && response.status == 1 && response.result != null) {
                            WishRankInfo wishRankInfo = JSON.parseObject(response.result.toJSONString(),WishRankInfo.class);
                            datas = wishRankInfo.getDatas();
                            adapter.setData(datas);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // getActivity() is checked because the callback can arrive after the
                        // fragment has detached.
                        if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                            TipUtils.showToast(getActivity(), getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }

    /**
     * The position string must parse as an int and index an existing entry, or this throws; for
     * example, "2" fills in the third row. majorName, majorId and planId are written to the
     * entry's university name, relationship id and unversityId fields.
     */
    public void selectUniversity(String majorName,String majorId,String planId,String position){
        int index = Integer.parseInt(position);
        if (datas != null){
            WishRankInfo.DatasBean bean = datas.get(index);
            bean.setIsSelected(true);
            bean.setUniversityName(majorName);
            bean.setUniversityRelationshipId(majorId);
            bean.setUnversityId(planId);
            adapter.setData(datas);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        schoolList = (ListView) getView().findViewById(R.id.wish_school_list);
        adapter = new WishRankAdapter(getActivity(),R.layout.item_wish_list,majorCount,levelId);
        schoolList.setAdapter(adapter);
        // The list is fetched only here, once per view creation; onResume does not reload it.
        loadRecommendRange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The integer "id" argument becomes the string level, so 5 becomes "5".
        int id = getArguments().getInt("id");
        levelId = ""+id;
        majorCount = getArguments().getInt("majorCount");
        planId = getArguments().getInt("planId");
        return inflater.inflate(R.layout.fragment_admission_predict,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
