/*
 * Shows the review progress of the user's plan for one level and links onward from it. onCreate
 * reads the level from the intent and the user type from preferences. loadPlanStatus then fetches
 * the plans and hands the first one with status above 1 to showStatus. showStatus stores that
 * plan, fills the three-step progress view for its status and enables the advice row. The advice
 * row's click handler, like the resubmit button, reads the stored plan and status.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class AuditingResultActivity extends BaseActivity implements View.OnClickListener {

	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout adviceLayout;
	private ImageView roundTwoStatus;
	private ImageView arrowTwoStatus;
	private ImageView roundThreeStatus;
	private TextView title;
	private TextView adviceText;
	private TextView adviceNameText;
	private TextView statusText;
	private TextView contentText;
	private TextView textOne;
	private TextView textTwo;
	private TextView textThree;
	private TextView timeOne;
	private TextView timeTwo;
	private TextView timeThree;
	private TextView resubmitButton;
	/**
	 * Set only by showStatus. The advice row stays disabled until then.
	 */
	private WishPlanItem planItem;
	private int level;
	/**
	 * Filled from WishPreferences.getAreaId. The value 50 selects VolunteerZJPlanActivity in
	 * onClick.
	 */
	private int userType;
	/**
	 * Copied from the shown plan. It chooses both the progress layout and what the advice row
	 * opens.
	 */
	private int currentStatus;

	/**
	 * Sends the same plan request the batch list uses. Without a stored sn it opens login and
	 * closes this screen.
	 */
	private void loadPlanStatus(final int levelId) {
		final String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			HttpUtils.post().url("https://api.college-app.example/api/2.0/apply4college/plan/index.json").addHeader
					("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson())
					.addParams("levelId", levelId + "").build()
					.execute(new JsonCallback() {
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
							showLoading();
						}

						@Override
						public void onAfter(int id) {
							hideLoading();
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							if (!NetworkErrorHandler.handleError(AuditingResultActivity.this, e)) {
								TipUtils.showToast(AuditingResultActivity.this,
										getString(R.string.other_error));
							}
						}

						public void onSuccess(ResultInfo resultInfo, int id) {
							if (resultInfo != null && resultInfo.status == 1 && resultInfo.result
									!= null) {
								WishPlanInfo planInfo = JSONObject.parseObject(resultInfo.result
										.toString(), WishPlanInfo.class);
								if (planInfo != null && planInfo.list != null && planInfo.list
										.size() > 0) {
									List<WishPlanItem> planItems = planInfo.list;
									// The first plan with status above 1 is displayed, which is
									// the same rule the batch list used to open this screen.
									for (int i = 0; i < planItems.size(); i++) {
										if (planItems.get(i).status > 1) {
											showStatus(planInfo.list.get(i));
											return;
										}
									}
									// A non-empty list with no plan above status 1 shows a
									// request-error toast. A failed or empty reply shows nothing,
									// and the screen keeps its blank state.
									TipUtils.showToast(AuditingResultActivity.this, "请求出错，退出重试");
								}
							}
						}

						@Override
						public void onResponse(Object response, int id) {
							onSuccess((ResultInfo) response, id);
						}

					});
		}
	}

	/**
	 * Maps the status to a string-array index and step colours. 11 uses index 0 and dates only
	 * step one. 13 uses index 3 and highlights step two. 15 uses index 1 and marks step three red.
	 * 19 uses index 2 and marks step three blue. Any other status, 29 included, only stores the
	 * plan and enables the row.
	 */
	private void showStatus(WishPlanItem planItem) {
		adviceLayout.setEnabled(true);
		this.planItem = planItem;
		String[] statusTitles = getResources().getStringArray(R.array.shen_he_title);
		String[] statusContents = getResources().getStringArray(R.array.shen_he_content);
		currentStatus = planItem.status;// 11 - 待审核， 13- 审核中，15- 审核不通过，19- 审核通过

		if (currentStatus == 11) {
			title.setText("待审核");
			adviceText.setText("志愿方案");
			adviceNameText.setText(this.planItem.name);
			statusText.setText(statusTitles[0]);
			contentText.setText(statusContents[0]);
			timeOne.setText(CommonUtils.formatDateTimeNewline(planItem.auditStartTime));
		} else if (currentStatus == 13) {
			title.setText("审核中");

			adviceText.setText("志愿方案");
			adviceNameText.setText(this.planItem.name);
			statusText.setText(statusTitles[3]);
			contentText.setText(statusContents[3]);

			timeOne.setText(CommonUtils.formatDateTimeNewline(planItem.auditStartTime));
			timeTwo.setText(CommonUtils.formatDateTimeNewline(planItem.auditOperationTime));

			textTwo.setText("专家审核");
			textTwo.setTextColor(getResources().getColor(R.color.title_bg));
			arrowTwoStatus.setBackgroundResource(R.drawable.shen_he_arrow_blue);
			roundTwoStatus.setBackgroundResource(R.drawable.shen_he_two_blue);

		} else if (currentStatus == 15) {

			title.setText("审核不通过");
			// The resubmit button is made visible for rejected and approved plans. No branch hides
			// it again.
			resubmitButton.setVisibility(View.VISIBLE);
			// For a rejected plan the row links to expert advice instead of naming the plan, and
			// its name text turns gray.
			adviceText.setText("专家建议");
			adviceNameText.setText("查看");
			adviceNameText.setTextColor(getResources().getColor(R.color.balance_gray));
			statusText.setText(statusTitles[1]);
			contentText.setText(statusContents[1]);
			timeOne.setText(CommonUtils.formatDateTimeNewline(planItem.auditStartTime));
			timeTwo.setText(CommonUtils.formatDateTimeNewline(planItem.auditOperationTime));

			textTwo.setText("专家审核");
			textTwo.setTextColor(getResources().getColor(R.color.title_bg));
			arrowTwoStatus.setBackgroundResource(R.drawable.shen_he_arrow_blue);
			roundTwoStatus.setBackgroundResource(R.drawable.shen_he_two_blue);

			timeThree.setText(CommonUtils.formatDateTimeNewline(planItem.auditEndTime));
			timeThree.setTextColor(getResources().getColor(R.color.red_common));
			textThree.setText("审核不通过");
			textThree.setTextColor(getResources().getColor(R.color.red_common));
			roundThreeStatus.setBackgroundResource(R.drawable.shen_he_three_red);

		} else if (currentStatus == 19) {
			title.setText("审核通过");
			resubmitButton.setVisibility(View.VISIBLE);
			adviceText.setText("志愿方案");
			adviceNameText.setText(planItem.name);
			statusText.setText(statusTitles[2]);
			contentText.setText(statusContents[2]);
			timeOne.setText(CommonUtils.formatDateTimeNewline(planItem.auditStartTime));
			timeTwo.setText(CommonUtils.formatDateTimeNewline(planItem.auditOperationTime));

			textTwo.setText("专家审核");
			textTwo.setTextColor(getResources().getColor(R.color.title_bg));
			arrowTwoStatus.setBackgroundResource(R.drawable.shen_he_arrow_blue);
			roundTwoStatus.setBackgroundResource(R.drawable.shen_he_two_blue);

			timeThree.setText(CommonUtils.formatDateTimeNewline(planItem.auditEndTime));
			timeThree.setTextColor(getResources().getColor(R.color.light_blue));
			textThree.setText("审核通过");
			textThree.setTextColor(getResources().getColor(R.color.light_blue));
			roundThreeStatus.setBackgroundResource(R.drawable.shen_he_three_blue);

		} else if (currentStatus == 29) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
			case R.id.rl_advice:
				// A rejected plan opens the advice screen with the plan's id, level name and
				// review times. Every other status opens a plan viewer.
				if (currentStatus == 15) {// 审核不通过
					AVAnalytics.onEvent(this, "AuditResultAdviceBtn");
					Intent intent = new Intent(AuditingResultActivity.this,
							BaoKaoAdviceWishActivity.class);
					intent.putExtra("haveData", true);
					intent.putExtra("id", planItem.id);
					intent.putExtra("levelName", planItem.levelName);
					intent.putExtra("auditStartTime", planItem.auditStartTime);
					intent.putExtra("auditEndTime", planItem.auditEndTime);
					startActivity(intent);
				} else {
					Intent intent;
					// User type 50 picks VolunteerZJPlanActivity. Any other value picks
					// VolunteerPlanActivity.
					if (userType == 50) {
						intent = new Intent(AuditingResultActivity.this,
								VolunteerZJPlanActivity.class);
					} else {
						intent = new Intent(AuditingResultActivity.this, VolunteerPlanActivity
								.class);
					}
					intent.putExtra("id", planItem.id);
					intent.putExtra("wishName", planItem.name);
					intent.putExtra("designType", planItem.source);
					// wishFrom is 5 for status 19 or 29 and 4 otherwise. For example, status 13
					// sends 4.
					if (planItem.status == 19 || planItem.status == 29) {
						intent.putExtra("wishFrom", 5);
					} else {
						intent.putExtra("wishFrom", 4);
					}
					intent.putExtra("type", 1);
					startActivity(intent);

				}
				break;
			case R.id.tv_resubmit:
				Intent intent = new Intent(AuditingResultActivity.this, SelectProgramActivity
						.class);
				// Restarts program selection for the plan's own level, read from planItem rather
				// than from the intent extra.
				intent.putExtra("level", planItem.level);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditing_result);

		ImageView back = (ImageView) findViewById(R.id.action_back);
		title = (TextView) findViewById(R.id.action_title);
		back.setOnClickListener(this);
		title.setText("审核进度");

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		adviceLayout = (RelativeLayout) findViewById(R.id.rl_advice);
		adviceText = (TextView) findViewById(R.id.tv_zhuanjia_advice);
		adviceNameText = (TextView) findViewById(R.id.tv_zhuanjia_advice_name);
		roundTwoStatus = (ImageView) findViewById(R.id.iv_round_two_status);
		arrowTwoStatus = (ImageView) findViewById(R.id.iv_arrow_two_status);
		roundThreeStatus = (ImageView) findViewById(R.id.iv_round_three_status);
		textOne = (TextView) findViewById(R.id.tv_txt_one);
		textTwo = (TextView) findViewById(R.id.tv_txt_two);
		textThree = (TextView) findViewById(R.id.tv_txt_three);

		timeOne = (TextView) findViewById(R.id.tv_time_one);
		timeTwo = (TextView) findViewById(R.id.tv_time_two);
		timeThree = (TextView) findViewById(R.id.tv_time_three);

		statusText = (TextView) findViewById(R.id.tv_shen_he_status);
		contentText = (TextView) findViewById(R.id.tv_shen_he_content);
		resubmitButton = (TextView) findViewById(R.id.tv_resubmit);

		adviceLayout.setEnabled(false);
		adviceLayout.setOnClickListener(this);
		resubmitButton.setOnClickListener(this);

		userType = WishPreferences.getAreaId(this);
		// A missing extra gives level 0, which is sent to the server as is.
		level = getIntent().getIntExtra("level", 0);

		// Pull-to-refresh is switched off. The listener below would reload the same level if
		// refresh were triggered.
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPlanStatus(level);
			}
		});

		loadPlanStatus(level);
	}

}
