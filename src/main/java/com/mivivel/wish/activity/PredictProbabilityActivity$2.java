/*
 * Handles the response to a membership permission request for the prediction screen. It works
 * through the activity held in its activity field: onBefore shows the loading indicator, and
 * onAfter hides it and resets the activity's isRequesting flag. onResponse passes the result to
 * handlePermissionResponse. At level 2 or higher, that method opens the enrollment result screen
 * for the activity's collegeItem; below that, it calls hideStatusBarIfNeeded, which shows the VIP
 * dialog. Errors go to NetworkErrorHandler first.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;

import okhttp3.Call;
import okhttp3.Request;

class PredictProbabilityActivity$2 extends JsonCallback
{
    /**
     * Must point to the live activity before any callback runs, because every method dereferences
     * it without a null check.
     */
    PredictProbabilityActivity activity;

    public void handlePermissionResponse(ResultInfo resultinfo, int i)
    {
        LogConfig.parseCode("===========permission info=" + (resultinfo != null ? resultinfo.result : null));
        // Only status 1 with a non-null result is parsed. Status 0 shows a generic toast, and any
        // other status or a null result does nothing.
        if (resultinfo != null && resultinfo.status == 1 && resultinfo.result != null)
        {
            PermissionInfo permissioninfo = JSONObject.parseObject(resultinfo.result.toString(), PermissionInfo.class);
            // A response with no membership block ends here silently, with neither the result
            // screen nor the dialog.
            if (permissioninfo != null && permissioninfo.membership != null)
            {
                // For example, level 1 falls through to the VIP dialog, while level 2 or 3 opens
                // the result screen.
                if (permissioninfo.membership.level >= 2)
                {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("collegeItem", activity.collegeItem);
                    Intent intent = new Intent(activity, EnrollCollegeResultActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    AVAnalytics.onEvent(activity, "3PredictProbabtyEnroll", "success");
                }
                else
                {
                    activity.hideStatusBarIfNeeded();
                }
            }
        }
        else if (resultinfo != null && resultinfo.status == 0)
        {
            TipUtils.showToast(activity, activity.getString(R.string.other_error));
        }
    }

    @Override
    public void onAfter(int i)
    {
        super.onAfter(i);
        activity.hideLoading();
        activity.isRequesting = false;
    }

    @Override
    public void onBefore(Request request, int i)
    {
        super.onBefore(request, i);
        activity.showLoading();
    }

    @Override
    public void onError(Call call, Exception exception, int i)
    {
        // If the shared handler returns false, the generic error toast is shown instead.
        if (!NetworkErrorHandler.handle(activity, exception))
            TipUtils.showToast(activity, activity.getString(R.string.other_error));
    }

    @Override
    public void onResponse(Object obj, int i)
    {
        handlePermissionResponse((ResultInfo) obj, i);
    }
}
