/*
 * Lists the user's admission plans for the level passed as the "level" extra and lets the user
 * open one or start a smart submission. loadPlans fetches the plans, keeps those with status 1 or
 * less, sorts them and shows them; the empty view is shown when none remain. Tapping a plan opens
 * the plan editor, a separate screen for area id 50, and closes this screen. The submit button
 * calls checkRestrictions, which asks the server for the VIP membership and routes to an intro or
 * a submit screen by its level. Both requests send the user to login when no sn is stored.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.model.WishPlanItemSort;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SelectProgramActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Area id from preferences, read in onCreate; it chooses which plan editor a tapped row opens.
     */
    private int planType;
    private LinearLayout emptyView;
    private PlanAdapter planAdapter;
    // 方案的级别
    public int planLevel;
    // 校验权限的时候防止重复提交
    private volatile boolean requesting;

    /**
     * 校验用户所拥有的VIP权限
     *
     * @param type VIP服务功能列表中的权限类型
     */
    private void checkRestrictions(int type)
    {
        // A second tap while a check is in progress is ignored.
        if (requesting)
        {
            return;
        }
        requesting = true;
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn))
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The permission type is sent as a form parameter; the submit button passes 7.
        params.put("type", String.valueOf(type));
        ((PostFormBuilder) HttpUtils.post().url("https://api.volunteer.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build().
                execute(new JsonCallback()
                {
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        showLoading();
                    }

                    public void handleResult(ResultInfo result, int id)
                    {
                        if (result != null && result.status == 1 && result.result != null)
                        {
                            PermissionInfo info = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                            if (info != null && info.membership != null)
                            {
                                // A membership below level 2 opens the intro screen with "from"
                                // set to 8; level 2 or higher opens the submit screen. Both close
                                // this activity.
                                if (info.membership.level < 2)
                                {
                                    Intent intent = new Intent(SelectProgramActivity.this, IntelligentIntroActivity.class);
                                    intent.putExtra("from", 8);
                                    startActivity(intent);
                                    finish();
                                }
                                else
                                {
                                    Intent intent = new Intent(SelectProgramActivity.this, IntelligentSubmitActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                        else if (result != null && result.status == 0)
                        {
                            TipUtils.showToast(SelectProgramActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id)
                    {
                        handleResult((ResultInfo) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        if (!NetworkErrorHandler.handleException(SelectProgramActivity.this, e))
                        {
                            TipUtils.showToast(SelectProgramActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id)
                    {
                        super.onAfter(id);
                        // Cleared after success and error alike, so a new check can start once the
                        // request ends.
                        requesting = false;
                        hideLoading();
                    }
                });
    }

    private void loadPlans(int levelId)
    {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn))
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // The plan list is requested for the given level; the response fills planAdapter.
        HttpUtils.post().url("https://api.volunteer.example/api/2.0/apply4college/plan/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("levelId", String.valueOf(levelId))
                .build().execute(new JsonCallback()
        {
            public void handleResult(ResultInfo result, int id)
            {
                if (result != null && result.status == 1 && result.result != null)
                {
                    WishPlanInfo info = JSONObject.parseObject(result.result.toString(), WishPlanInfo.class);
                    if (info != null && info.list != null && info.list.size() > 0)
                    {
                        List<WishPlanItem> plans = new ArrayList<>();
                        for (int i = 0; i < info.list.size(); i++)
                        {
                            // Plans with status above 1 are left out.
                            if (info.list.get(i).status <= 1)
                            {
                                plans.add(info.list.get(i));
                            }
                        }
                        // The order comes from the WishPlanItemSort comparator.
                        Collections.sort(plans, new WishPlanItemSort());
                        planAdapter.setPlans(plans);
                        planAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onBefore(Request request, int id)
            {
                super.onBefore(request, id);
                showLoading();
            }

            @Override
            public void onResponse(Object response, int id)
            {
                handleResult((ResultInfo) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                if (!NetworkErrorHandler.handleException(SelectProgramActivity.this, e))
                {
                    TipUtils.showToast(SelectProgramActivity.this, getString(R.string.other_error));
                }
            }

            @Override
            public void onAfter(int id)
            {
                super.onAfter(id);
                hideLoading();
                // Decided in onAfter so it also covers errors and empty or filtered-out results.
                // In each of those cases the adapter still has 0 items, so the empty view is
                // shown.
                if (planAdapter.getCount() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_back:
                finish();
                break;
            case R.id.submit_button:   // 智能提交
                // Checks the permission of type 7 before any submission screen is opened.
                checkRestrictions(7);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText("选择方案审核");
        Button submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.no_data);
        planType = WishPreferences.getAreaId(this);
        ListView listView = (ListView) findViewById(R.id.lv_content);
        // Defaults to 0 when the starting intent has no "level" extra.
        planLevel = getIntent().getIntExtra("level", 0);
        planAdapter = new PlanAdapter(this);
        listView.setAdapter(planAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent;
                WishPlanItem item = planAdapter.getPlan(position);
                // Area id 50 opens VolunteerZJPlanActivity; every other area opens
                // VolunteerPlanActivity with the same extras.
                if (planType == 50)
                {
                    // 浙江省
                    intent = new Intent(SelectProgramActivity.this, VolunteerZJPlanActivity.class);
                }
                else
                {
                    intent = new Intent(SelectProgramActivity.this, VolunteerPlanActivity.class);
                }
                // The extras pass the plan's id, name and source to the editor, along with fixed
                // flags for a first submission from this screen.
                intent.putExtra("isFirstSubmit", true);
                intent.putExtra("id", item.id);
                intent.putExtra("wishName", item.name);
                intent.putExtra("designType", item.source);
                intent.putExtra("wishFrom", 3);
                intent.putExtra("type", 1);
                startActivity(intent);
                // This screen closes, so going back from the editor doesn't return here.
                finish();
            }
        });
        loadPlans(planLevel);
    }

    /**
     * Plan list adapter; it has no rows until loadPlans calls setPlans.
     */
    private class PlanAdapter extends BaseAdapter
    {
        private List<WishPlanItem> plans;
        private Context context;

        PlanAdapter(Context context)
        {
            this.context = context;
        }

        public WishPlanItem getPlan(int position)
        {
            return plans != null ? plans.get(position) : null;
        }

        public void setPlans(List<WishPlanItem> plans)
        {
            this.plans = plans;
        }

        @Override
        public int getCount()
        {
            return plans != null ? plans.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return getPlan(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PlanHolder holder;
            if (convertView == null)
            {
                holder = new PlanHolder();
                // Inflated with the parent but not attached, so the row uses the list's layout
                // params.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_wish, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_wish_name);
                holder.levelView = (TextView) convertView.findViewById(R.id.tv_level_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (PlanHolder) convertView.getTag();
            }
            WishPlanItem plan = getPlan(position);
            // Blank names and level names clear the text view.
            if (!TextUtils.isEmpty(plan.name))
            {
                holder.nameView.setText(plan.name);
            }
            else
            {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(plan.levelName))
            {
                holder.levelView.setText(plan.levelName);
            }
            else
            {
                holder.levelView.setText("");
            }
            return convertView;
        }

        class PlanHolder
        {
            TextView nameView;
            TextView levelView;
        }
    }
}
