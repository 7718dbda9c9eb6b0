/*
 * Handles the analysis response for MajorDetailListActivity: on a success code it converts the
 * result into UniversityAnalysisInfo, hands it to setAnalysisInfo for the chart, and replaces the
 * activity's comment list before refreshing its adapter.
 */
package com.mivivel.wish.activity;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UniversityAnalysisInfo;
import com.mivivel.wish.net.callback.JsonCallback;

import okhttp3.Call;
import okhttp3.Request;

class AnalysisCallback extends JsonCallback<ResultInfo> {

    /**
     * Must be assigned before a response arrives, because onResponse uses it without a null check.
     */
    MajorDetailListActivity activity;
    @Override
    public void onResponse(ResultInfo finObject, int id) {
        if (finObject == null) {
            return;
        }

        // Only code 0 counts as success; any other code, a null result and every error leave the
        // screen unchanged.
        if (finObject.code == 0) {
            if (finObject.result == null) {
                return;
            }
            UniversityAnalysisInfo universityAnalysisInfo = JSON.parseObject(finObject.result.toJSONString(), UniversityAnalysisInfo.class);
            activity.setAnalysisInfo(universityAnalysisInfo);
            activity.comments.clear();
            activity.comments.addAll(universityAnalysisInfo.getComments());
            activity.commentAdapter.setData(activity.comments);
            activity.commentAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onBefore(Request request, int id) {
    }

    @Override
    public void onAfter(int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }
}
