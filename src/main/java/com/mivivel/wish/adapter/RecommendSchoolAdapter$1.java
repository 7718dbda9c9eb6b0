/*
 * Drives one school-application request for a single adapter row, showing the activity's loading
 * indicator before the request and hiding it afterwards. A response with status 1 and a non-null
 * result is parsed into a ResultBean, saved to a file under the key "wishObject", and the name of
 * the row's school is passed to the activity. Any other response shows a failure toast. Network
 * errors go first to NetworkErrorHandler, with a generic message as the fallback.
 */
package com.mivivel.wish.adapter;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.RecommendSchoolActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;

import okhttp3.Call;
import okhttp3.Request;

class RecommendSchoolAdapter$1 extends JsonCallback<ResultInfo> {
        /**
         * Row index used after success to fetch the school name from the adapter, so it must still
         * point at the same item when the response arrives.
         */
        int position;
        RecommendSchoolAdapter adapter;
        RecommendSchoolActivity activity;

        @Override
        public void onResponse(ResultInfo response, int id) {
            JSON result;
            // All three checks must pass. A null response, any status other than 1 (such as 0), or
            // a null result falls through to the failure toast.
            if (response != null && response.status == 1 && (result = response.result) != null) {
                String json = result.toJSONString();
                // Turning the result into JSON text and parsing it again binds the generic JSON
                // value to the typed ResultBean.
                ResultBean resultBean = JSON.parseObject(json, ResultBean.class);
                ObjectFileStore.writeObjectToFile(activity, resultBean, "wishObject");
                activity.showSelectedSchool(((RecommendSchoolInfo.ResultBean.ListBean) adapter.getItem(position)).getName());
                TipUtils.showToast(activity, "报考成功");
            } else {
                TipUtils.showToast(activity, "信息异常，稍后再试");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            activity.hideLoading();
        }

        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            activity.showLoading();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            boolean handled = NetworkErrorHandler.handle(activity, e);
            if (!handled) {
                TipUtils.showToast(activity, activity.getString(R.string.other_error));
            }
        }
    }
