/*
 * Hosts three entry buttons on a main-screen tab. Two of them open their screens directly, while
 * the third first asks the server for the user's membership restrictions and routes by the
 * returned level. The fragment relies on its host being a MainActivity, stored in onAttach, for
 * navigation, finishing and the loading dialog. A volatile requesting flag lets only one
 * permission request run at a time. It is set before the request and cleared in onAfter, which
 * also hides the loading dialog that onBefore showed.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class BaokaoFragment extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    /**
     * True while a permission check is in progress; further taps return early instead of sending a
     * second request.
     */
    private volatile boolean requesting;

    private void checkPermission(int type) {
        if (requesting)
            return;
        requesting = true;
        // An empty stored sn means there is no session, so the user is sent to login and the host
        // activity is finished instead of calling the server.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else {
            // Posts the requested type as a form field and sends the session sn and the app info
            // JSON as headers.
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            ((PostFormBuilder) HttpUtils.post()
                    .url("https://api.wishapp.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                    .params(params).build().execute(new JsonCallback() {
                // Only status 1 with a non-null result routes the user. The result is parsed as
                // PermissionInfo: a membership level below 2 (for example 1) opens the intro
                // screen with from set to 8, while level 2 or higher opens the submit screen. A
                // null PermissionInfo or membership does nothing. Status 0 shows the server
                // message and, for code 10001, forces a new login. Any other status is ignored.
                public void handleResult(ResultInfo result, int id) {
                    if (result != null && result.status == 1 && result.result != null) {
                        PermissionInfo permissionInfo = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                        if (permissionInfo != null && permissionInfo.membership != null) {
                            if (permissionInfo.membership.level < 2) {
                                Intent intent = new Intent(activity, IntelligentIntroActivity.class);
                                intent.putExtra("from", 8);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, IntelligentSubmitActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else if (result != null && result.status == 0) {
                        TipUtils.showToast(activity, result.msg);
                        if (result.code == 10001) {
// 未登录
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The activity null check guards the toast. NetworkErrorHandler decides first,
                    // and the generic permission-failure message is shown only when it reports the
                    // error as not handled.
                    if (activity != null) {
                        boolean handled = NetworkErrorHandler.handle(activity, e);
                        if (!handled)
                            TipUtils.showToast(activity, getString(R.string.get_app_permission_failure));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    // The JsonCallback response is cast to ResultInfo before delegating.
                    handleResult((ResultInfo) response, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Clearing the flag here lets the next tap send a new request whether this
                    // call succeeded or failed.
                    requesting = false;
                    activity.hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    activity.showLoading();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any host other than
        // MainActivity; all later navigation and loading calls depend on this field.
        activity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advice_data:
                Intent intent = new Intent(activity, GradeActivity.class);
                startActivity(intent);
                break;
            case R.id.simulate_data:
                intent = new Intent(activity, SimulateSubmitActivity.class);
                startActivity(intent);
                break;
            case R.id.intelligent_data:
                // Type 7 is sent to the server as the restriction type to check.
                checkPermission(7);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_baokao, null);
        view.findViewById(R.id.advice_data).setOnClickListener(this);
        view.findViewById(R.id.simulate_data).setOnClickListener(this);
        view.findViewById(R.id.intelligent_data).setOnClickListener(this);
        return view;
    }
}
