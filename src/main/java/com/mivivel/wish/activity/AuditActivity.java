/*
 * Shows an audit report for the plan id passed in the launching intent and lets the user apply for
 * insurance on it. setupDialogs must run first: it reads the id, binds views and wires three
 * dialogs; loadAuditInfo then posts that id and, on success, stores the parsed AuditInfo that the
 * insure button, the status labels and the expandable list adapter all read. The insure button
 * picks between a membership dialog, a rules dialog or a toast from the audit status and
 * membership level; confirming the rules calls submitInsure, whose success dialog leads to
 * InsureListActivity and closes this screen.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.AuditInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestExpandableListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class AuditActivity extends MaterialBaseActivity {
    /**
     * Plan id from the intent extra "id", 0 when the extra is absent; sent as the id parameter by
     * both requests.
     */
    private int auditId;

    private NestExpandableListView auditList;
    private AuditListAdapter listAdapter;
    /**
     * Null until the audit request succeeds; the insure click handler returns early while it is
     * null, and the adapter reads from it.
     */
    private AuditInfo auditInfo;

    private TextView status1Text;
    private TextView status2Text;
    private TextView status3Text;
    private TextView insureText; // 参保

    private RelativeLayout insureLayout; // 参保布局

    /**
     * Epoch milliseconds from the audit response, compared with the current time through
     * daysUntil.
     */
    private long insuranceStartTime;
    private long insuranceEndTime;

    /**
     * Created once in setupDialogs and reused for every show.
     */
    Dialog insureRuleDialog;
    Dialog insureDialog;
    Dialog insureSuccessDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aduit);

        setToolbarTitle("审核报告");

        setupDialogs();
        loadAuditInfo();
    }

    /**
     * 计算距离现在相隔天数
     */
    private int daysUntil(long time) {
        // One day in milliseconds, 86,400,000, held as a double so the division below is not
        // integer division.
        double oneDayTime = 24L * 60 * 60 * 1000;

        // Rounds up any fraction of a day: 1.2 days ahead gives 2, 0.5 day ahead gives 1, 0.5 day
        // past gives 0, and only times at least a full day past give -1 or less.
        return (int) Math.ceil(((double) time - System.currentTimeMillis()) / oneDayTime);
    }

    /**
     * 设置Dialog
     */
    private void setupDialogs() {
        // The rules dialog uses the default dialog theme; the other two use the UpdateDialog
        // style.
        insureRuleDialog = new Dialog(this);
        insureDialog = new Dialog(this, R.style.UpdateDialog);
        insureSuccessDialog = new Dialog(this, R.style.UpdateDialog);

        insureRuleDialog.setContentView(R.layout.dialog_insure_rule);
        insureDialog.setContentView(R.layout.dialog_insure);
        insureSuccessDialog.setContentView(R.layout.dialog_insure_suc);

        // Reading the id here, before onCreate calls loadAuditInfo, is what gives that request its
        // parameter.
        auditId = getIntent().getIntExtra("id", 0);
        auditList = (NestExpandableListView) findViewById(R.id.audit_list);
        status1Text = (TextView) findViewById(R.id.tv_wish_status1);
        status2Text = (TextView) findViewById(R.id.tv_wish_status2);
        status3Text = (TextView) findViewById(R.id.tv_wish_status3);
        insureText = (TextView) findViewById(R.id.tv_wish_insure);
        insureLayout = (RelativeLayout) findViewById(R.id.insure_lay);

        findViewById(R.id.tv_wish_insure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the audit data arrives are ignored.
                if(auditInfo == null) {
                    return;
                }

                // Status 15 blocks insurance with a toast; every other status falls through to the
                // checks below.
                if(auditInfo.getAuditStatus() != 15) {
                } else {
                    Toast.makeText(AuditActivity.this, "志愿表审核不通过，不能参保", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any membership level other than 3 gets the membership dialog, whose confirm
                // button opens VIPActivity.
                if(auditInfo.getMembership().getLevel() != 3) {
                    insureDialog.show();
                    return;
                }

                // For level 3 members, status 29 only shows an already-insured toast; any other
                // status shows the rules dialog.
                if(auditInfo.getAuditStatus() != 29) {
                    insureRuleDialog.show();
                } else {
                    Toast.makeText(AuditActivity.this, "你的志愿已经参保", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Confirming the rules closes the dialog first, then submits the insurance request.
        insureRuleDialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureRuleDialog.dismiss();

                // 调用参保接口
                submitInsure();
            }
        });

        insureRuleDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureRuleDialog.dismiss();
            }
        });

        insureDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureDialog.dismiss();
            }
        });

        insureDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureDialog.dismiss();

                // 进入VIP页面
                Intent intent = new Intent(AuditActivity.this, VIPActivity.class);
                // VIPActivity receives "from" set to 60.
                intent.putExtra("from", 60);

                startActivity(intent);
            }
        });

        insureSuccessDialog.findViewById(R.id.iv_suc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureSuccessDialog.dismiss();
            }
        });

        insureSuccessDialog.findViewById(R.id.btn_suc_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insureSuccessDialog.dismiss();

                // After a successful submission the user goes to InsureListActivity and this
                // screen is finished, so back does not return here.
                Intent intent = new Intent(AuditActivity.this, InsureListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts the plan id with sn and custom-agent headers; without a saved sn it opens
     * LoginActivity and finishes instead.
     */
    private void loadAuditInfo() {
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(auditId));

        ((PostFormBuilder) HttpUtils.post()
                .url("https://api.service.example/api/3.0/apply4college/plan/auditInfo.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build()
                .connTimeOut(2500L)
                .readTimeOut(15000L)
                .writeTimeOut(15000L)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(!NetworkErrorHandler.handle(AuditActivity.this, e)) {
                            TipUtils.showToast(AuditActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Only a response with status 1 and a non-null result updates the screen;
                        // other responses change nothing here.
                        if(response != null && response.status == 1 && response.result != null) {
                            auditInfo = JSON.parseObject(response.result.toJSONString(), AuditInfo.class);

                            insuranceStartTime = auditInfo.getInsuranceStartTime();
                            insuranceEndTime = auditInfo.getInsuranceEndTime();

                            // The whole insurance section is hidden when the response marks
                            // insurance unavailable.
                            if(auditInfo.isInsuranceAvaliable()) {
                                insureLayout.setVisibility(View.VISIBLE);

                            } else {
                                insureLayout.setVisibility(View.GONE);
                            }

                            // Before the start day a level 3 member sees the days left and a
                            // disabled button; for example a start 2.3 days ahead shows "离参保:3天".
                            if(daysUntil(insuranceStartTime) > 0 && auditInfo.getMembership().getLevel() == 3) {
                                insureText.setText("离参保:" + daysUntil(insuranceStartTime) + "天");
                                insureText.setEnabled(false);
                            }

                            // Checked after the start-time branch, so when both hold this text
                            // wins; it appears only once the end time is at least a full day past,
                            // since a fraction of a day past still gives 0.
                            if(daysUntil(insuranceEndTime) < 0) {
                                insureText.setText("参保已结束");
                                insureText.setEnabled(false);
                            }

                            // Exactly one of the three status labels is visible: status 15 shows
                            // the first, 16 the second, anything else the third.
                            if(auditInfo.getAuditStatus() == 15) {
                                status1Text.setVisibility(View.VISIBLE);
                                status2Text.setVisibility(View.GONE);
                                status3Text.setVisibility(View.GONE);

                            } else if (auditInfo.getAuditStatus() == 16) {
                                status1Text.setVisibility(View.GONE);
                                status2Text.setVisibility(View.VISIBLE);
                                status3Text.setVisibility(View.GONE);

                            } else {
                                status1Text.setVisibility(View.GONE);
                                status2Text.setVisibility(View.GONE);
                                status3Text.setVisibility(View.VISIBLE);
                            }

                            // A new adapter is made on each successful load; it reads auditInfo
                            // directly, so it reflects whatever was parsed last.
                            listAdapter = new AuditListAdapter();
                            auditList.setAdapter(listAdapter);
                            // Read right after setting the adapter, before any group is expanded,
                            // and used as the number of groups to open.
                            int groupCount = auditList.getCount();
                            for (int i = 0; i < groupCount; i++) {
                                auditList.expandGroup(i);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        hideLoading();
                    }
                });
    }

    /**
     * Sends the same plan id and headers as loadAuditInfo to the submission endpoint; a missing sn
     * again redirects to login.
     */
    private void submitInsure() {
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(auditId));

        ((PostFormBuilder) HttpUtils.post()
                .url("https://api.service.example/api/3.0/apply4college/insurance/plan/submit.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build()
                .connTimeOut(2500L)
                .readTimeOut(15000L)
                .writeTimeOut(15000L)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(!NetworkErrorHandler.handle(AuditActivity.this, e)) {
                            TipUtils.showToast(AuditActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success needs status 1 and a non-null result; any other response,
                        // including a null one, shows a failure toast, while transport errors go
                        // through onError.
                        if(response != null && response.status == 1 && response.result != null) {
                            insureSuccessDialog.show();

                        } else {
                            TipUtils.showToast(AuditActivity.this, "提交参保失败");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        hideLoading();
                    }
                });
    }

    /**
     * Two-level list built straight from auditInfo.getDatas(): each group is one entry with a
     * name, and its children are that entry's data items with messages.
     */
    private class AuditListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Called only after auditInfo is set, since the adapter is created in the success
            // branch.
            return auditInfo.getDatas().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return auditInfo.getDatas().get(groupPosition).getData().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return auditInfo.getDatas().get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return auditInfo.getDatas().get(groupPosition).getData().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0 and ids are declared unstable, so rows are told apart by position
            // only.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A supplied recycled view is reused; a new row is inflated only when none is given,
            // without attaching it to the parent.
            if(convertView == null) {
                convertView = LayoutInflater.from(AuditActivity.this).inflate(R.layout.item_audit_title, null);
            }

            // Group and child layouts both expose their text under the same id, tv_audit_advice.
            TextView titleText = (TextView) convertView.findViewById(R.id.tv_audit_advice);

            titleText.setText(auditInfo.getDatas().get(groupPosition).getName());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(AuditActivity.this).inflate(R.layout.item_audit, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv_audit_advice);
            textView.setText(auditInfo
                    .getDatas()
                    .get(groupPosition)
                    .getData()
                    .get(childPosition)
                    .getMessage());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected; they only display text.
            return false;
        }
    }
}
