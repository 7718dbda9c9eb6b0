/*
 * Fetches an evaluation for one university and writes six parts of it into text views. initView
 * takes the university id from the arguments, and initData starts loadEvaluation. The response
 * handler fills the TextViews that onActivityCreated binds, so the views must be bound before a
 * response arrives. Failed requests change nothing on screen.
 */
package com.mivivel.wish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.BaseFragment;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.model.CommentInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.DateFormatter;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Layout, arguments and loading run through the BaseFragment hooks getLayoutId, initView and
 * initData.
 */
public class DataAnalyseFragment extends BaseFragment {

    /**
     * Read from the "refUniversityId" argument in initView.
     */
    private String refUniversityId;
    /**
     * Bound in onActivityCreated; the response handler writes to all six.
     */
    private TextView cityText, rankText, propsText, majorText, workText, advantageText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_analyse;
    }

    @Override
    protected void initView(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        refUniversityId = getArguments().getString("refUniversityId");
    }

    @Override
    protected void initData() {
        super.initData();
        loadEvaluation(refUniversityId);
    }

    /**
     * Without a stored sn this opens LoginActivity and finishes the host; otherwise it posts the
     * field set in initView.
     */
    public void loadEvaluation(String refUniversityId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The id parameter is added only when the field is non-empty; otherwise the request
        // carries no id.
        if (!TextUtils.isEmpty(this.refUniversityId)){
            params.put("id",this.refUniversityId);
        }
        HttpUtils.post()
                .url("https://api.app.example/api/3.0/university/evaluation.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn",sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success for this endpoint is code 0 with a non-null result, not a status
                        // field.
                        if (response != null && response.code == 0 && response.result != null){
                            CommentInfo commentInfo = JSON.parseObject(response.result.toJSONString(),CommentInfo.class);
                            CommentInfo.DataBean dataBean = commentInfo.getData();
                            // Every value goes through DateFormatter.format before it is shown.
                            cityText.setText(DateFormatter.format(dataBean.getArea()));
                            rankText.setText(DateFormatter.format(dataBean.getRank()));
                            propsText.setText(DateFormatter.format(dataBean.getProps()));
                            majorText.setText(DateFormatter.format(dataBean.getHotMajors()));
                            workText.setText(DateFormatter.format(dataBean.getEmploymentStatus()));
                            advantageText.setText(DateFormatter.format(dataBean.getRegionAdvantage()));
                        }
                    }

                    // Errors are ignored: the text views keep their previous content and no
                    // message appears.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    // No loading indicator is shown before or after this request.
                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    /**
     * Looks up the six text views by id in the fragment's root view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View currentView = getView();
        cityText = (TextView) currentView.findViewById(R.id.tv_college_city);
        rankText = (TextView) currentView.findViewById(R.id.tv_college_rank);
        propsText = (TextView) currentView.findViewById(R.id.tv_college_props);
        majorText = (TextView) currentView.findViewById(R.id.tv_college_major);
        workText = (TextView) currentView.findViewById(R.id.tv_college_work);
        advantageText = (TextView) currentView.findViewById(R.id.tv_college_advantage);
    }
}
