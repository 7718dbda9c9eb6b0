/*
 * Lists the batches a user can send a plan to for review, and sends a tapped batch to the right
 * next screen. On creation a permission check of type 10 runs with directToProject set, and the
 * project id it returns feeds loadLevel, which fills the adapter with the available batches. A tap
 * runs the same check without that flag. handlePermission then either offers the VIP dialog or
 * calls loadPlan, whose first plan with status above 1 picks between the success, review result
 * and program selection screens. The requesting and planLoading flags are shared across these
 * callbacks so that only one check-and-load chain runs at a time.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.BatchAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class AuditingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView topImage;
	private XListView listView;
	private BatchAdapter adapter;
	private TextView baoZhangText;
	private ImageView headImage;
	/**
	 * Lives in the list header and is shown by loadLevel's onAfter whenever the adapter is empty.
	 */
	private RelativeLayout noDataLayout;

	/**
	 * Makes checkPermission ignore calls while a permission request is running. It is set before
	 * the request and cleared in that request's onAfter, or in the onAfter of the plan load it
	 * starts.
	 */
	private volatile boolean requesting = false;

	/**
	 * True while a plan load started from a permission check is running.
	 */
	private boolean planLoading = false;

	/**
	 * Fetches the batch levels of a project and keeps only those marked available. Without a
	 * stored sn it opens login and closes this screen instead of sending a request.
	 */
	private void loadLevel(final int projectId) {
		final String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			HttpUtils.post().url("https://api.college-app.example/api/2.0/data4college/project/level.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).addParams("projectId", projectId + "").build().execute(new JsonCallback() {
				@Override
				public void onBefore(Request request, int id) {
					listView.setEnabled(false);

					showLoading();
				}

				@Override
				public void onAfter(int id) {
					listView.setEnabled(true);

					hideLoading();

					// Runs after success and failure alike, so the empty state follows whatever
					// the adapter holds now. A failed or empty reply leaves earlier batches in
					// place.
					if (adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						noDataLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					if (!NetworkErrorHandler.handleError(AuditingActivity.this, e)) {
						TipUtils.showToast(AuditingActivity.this, getString(R.string.other_error));
					}
				}

				public void onSuccess(ResultInfo resultInfo, int id) {
					if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
						BatchInfo batchInfo = JSONObject.parseObject(resultInfo.result.toString(), BatchInfo.class);
						// A missing or empty detail list leaves the adapter untouched rather than
						// clearing it.
						if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0) {
							List<BatchItem> items = new ArrayList<BatchItem>();
							for (int i = 0; i < batchInfo.detail.size(); i++) {
								// For example, a detail list of three items where only the second
								// is available gives a one-item list.
								if (batchInfo.detail.get(i).available) {
									items.add(batchInfo.detail.get(i));
								}
							}
							adapter.setBatches(items);
							adapter.notifyDataSetChanged();
						}
					} else {
						// Status 0 shows the server message. Any other failure status shows
						// nothing.
						if (resultInfo != null && resultInfo.status == 0) {
							TipUtils.showToast(AuditingActivity.this, resultInfo.msg);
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
	 * Decides where a tapped batch leads, based on the user's existing plans at that level.
	 * position is kept only to read the batch's level for the next screen.
	 */
	private void loadPlan(final int levelId, final int position) {
		final String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Set synchronously inside the permission check's success path. When that check's
			// onAfter runs, it sees a plan load in flight and leaves requesting set.
			planLoading = true;
			HttpUtils.post().url("https://api.college-app.example/api/2.0/apply4college/plan/index.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).addParams("levelId", levelId + "").build().execute(new JsonCallback() {
				@Override
				public void onBefore(Request request, int id) {
					listView.setEnabled(false);
				}

				@Override
				public void onAfter(int id) {
					listView.setEnabled(true);
					// Ends the whole chain. Both flags are cleared here because the permission
					// check left clearing requesting to this load.
					planLoading = false;
					requesting = false;
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					if (!NetworkErrorHandler.handleError(AuditingActivity.this, e)) {
						TipUtils.showToast(AuditingActivity.this, getString(R.string.other_error));
					}
				}

				public void onSuccess(ResultInfo resultInfo, int id) {
					if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
						WishPlanInfo planInfo = JSONObject.parseObject(resultInfo.result.toString(), WishPlanInfo.class);
						if (planInfo != null && planInfo.list != null && planInfo.list.size() > 0) {
							List<WishPlanItem> planItems = planInfo.list;
							// Only the first plan with status above 1 counts. For example,
							// statuses [1, 13, 29] stop at 13 and open the review result screen,
							// not the success screen.
							for (int i = 0; i < planItems.size(); i++) {
								if (planItems.get(i).status > 1) {
									// Status 29 passes the plan itself as a parcelable. Every
									// other status above 1 passes only the batch level, so the
									// result screen fetches the plan again.
									if (planItems.get(i).status == 29) {
										Bundle bundle = new Bundle();
										bundle.putParcelable("wishPlanItem", planItems.get(i));
										Intent intent = new Intent(AuditingActivity.this, CanBaoSuccessActivity.class);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										Intent intent = new Intent(AuditingActivity.this, AuditingResultActivity.class);
										intent.putExtra("level", adapter.getBatch(position).level);
										startActivity(intent);
									}

									return;
								}
							}
						}
					}

					// Reached when no plan has status above 1, and also when the reply failed or
					// held no list. So any unsuccessful reply falls through to program selection.
					Intent intent = new Intent(AuditingActivity.this, SelectProgramActivity.class);
					intent.putExtra("level", adapter.getBatch(position).level);
					startActivity(intent);
				}

				@Override
				public void onResponse(Object response, int id) {
					onSuccess((ResultInfo) response, id);
				}
			});
		}

	}

	/**
	 * Asks the server about membership limits for a type (10 is the only value passed in this
	 * activity). directToProject true is the startup call, which loads the batches of the returned
	 * project. false is a tap, which goes through handlePermission with position.
	 */
	private void checkPermission(final int type, final int position, final boolean directToProject) {
		// Taps that arrive while a check or its plan load is running are dropped, not queued.
		if (!requesting) {
			requesting = true;
			final String sn = WishPreferences.getSn();
			if (TextUtils.isEmpty(sn)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", type + "");
				((PostFormBuilder) HttpUtils.post().url("https://api.college-app.example/api/2.0/admission/vip/restrictions/show.json").addHeader("Content-Type", "application/x-www-form-urlencoded")
						.addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()))
						.params(params).build().execute(new JsonCallback() {
					@Override
					public void onBefore(Request request, int id) {
						listView.setEnabled(false);

						showLoading();
					}

					@Override
					public void onAfter(int id) {
						// If the success path started loadPlan, that load re-enables the list and
						// clears requesting in its own onAfter.
						if (!planLoading) {
							listView.setEnabled(true);
						}
						super.onAfter(id);
						hideLoading();
						// Clearing the flag here, after success and error alike, is what lets the
						// next tap start a new check, unless a plan load it started is still running.
						if (!planLoading) {
							requesting = false;
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// A failure cannot have started loadPlan, so the list is re-enabled here
						// without consulting planLoading.
						listView.setEnabled(true);

						if (!NetworkErrorHandler.handleError(AuditingActivity.this, e)) {
							TipUtils.showToast(AuditingActivity.this, getString(R.string.other_error));
						}
					}

					public void onSuccess(ResultInfo resultInfo, int id) {
						if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
							PermissionInfo permissionInfo = JSONObject.parseObject(resultInfo.result.toString(), PermissionInfo.class);
							// On startup the reply only supplies the project id. Membership level
							// is not checked until a batch is tapped.
							if (directToProject) {
								loadLevel(permissionInfo.project.id);
							} else {
								handlePermission(permissionInfo, position);
							}
						} else {
							// The startup call stays silent here. A tap also gets the
							// could-not-get-permission toast from handlePermission.
							if (!directToProject) {
								handlePermission(null, position);
							}
							if (resultInfo != null && !TextUtils.isEmpty(resultInfo.msg)) {
								TipUtils.showToast(AuditingActivity.this, resultInfo.msg);
								// 10001: session is no longer valid, log in again
								if (resultInfo.code == 10001) {
									Intent intent = new Intent(AuditingActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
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
	}

	/**
	 * A null permission means the check failed, and the method only shows a toast. A membership
	 * level below 3 (for example 2) opens a dialog offering the VIP screen. Level 3 or more, or no
	 * membership object at all, goes on to loadPlan for the tapped batch.
	 */
	private void handlePermission(PermissionInfo permissionInfo, int position) {
		if (permissionInfo != null) {
			if (permissionInfo.membership != null && permissionInfo.membership.level < 3) {
				CommonDialog.Builder builder = new CommonDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.open_lv_ka_vip));
				builder.setPositiveButton(getString(R.string.go_open_vip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AuditingActivity.this, VIPOpenActivity.class);
						intent.putExtra("from", 20);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				BatchItem batchItem = adapter.getBatch(position);
				// A null batch ends the chain without a plan load, so requesting is then cleared
				// by the permission check's onAfter.
				if (batchItem != null) {
					loadPlan(batchItem.level, position);
				}
			}
		} else {
			TipUtils.showToast(this, "无法获取权限，请稍后重试");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
			case R.id.tv_bao_zhang:
				startActivity(new Intent(this, BaoZhangRuleActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditing);

		findViewById(R.id.action_back).setOnClickListener(this);
		((TextView) findViewById(R.id.action_title)).setText("志愿审核");

		topImage = (ImageView) findViewById(R.id.audit_top);
		int width = CommonUtils.getScreenWidth();
		// Scales the banner to 359/720 of the screen width. For example, a 1080-pixel-wide screen
		// gives 359*1080/720 = 538.5, which is truncated to 538.
		topImage.getLayoutParams().height = (int) (359 * width / 720f);
		listView = (XListView) findViewById(R.id.lv_batch);
		baoZhangText = (TextView) findViewById(R.id.tv_bao_zhang);
		baoZhangText.setOnClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		View header = LayoutInflater.from(this).inflate(R.layout.auditing_head_view, null);
		headImage = (ImageView) header.findViewById(R.id.iv_top);
		noDataLayout = (RelativeLayout) header.findViewById(R.id.no_data_lay);
		// The header image uses 358/720 of the width, so a 1080-pixel-wide screen gives 537.
		headImage.getLayoutParams().height = (int) (358 * width / 720f);
		// The header holds the no-data layout, so the empty state appears inside the list, above
		// any batches.
		listView.addHeaderView(header);


		adapter = new BatchAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header. With one header, a tap at position 1 is batch
				// 0, and a tap on the header itself gives a negative value that is ignored.
				int realPosition = position - listView.getHeaderViewsCount();
				if (realPosition >= 0) {
					checkPermission(10, realPosition, false);
				}
			}
		});

		// Startup check. Position 0 is not used, because directToProject sends the reply to
		// loadLevel.
		checkPermission(10, 0, true);
	}

}
