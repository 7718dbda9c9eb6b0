/*
 * Shows the predicted admission chance for a target college, or for a major at that college, and
 * lists related recommendations under it. onCreate reads the target, score label, probability and
 * advice from intent extras into a list header. The majorCollege extra then picks a mode: 2 uses
 * CollegeAdapter and a college recommendation request, and any other value uses MajorPlanAdapter
 * and a major request. Each request needs a stored sn; without one, the screen sends the user to
 * login and closes. The header buttons and list rows open enrollment or plan detail screens.
 * collegeItem, isRequesting and hideStatusBarIfNeeded are package-visible for the separate
 * permission callback.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorPlanAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.EnrollCollegeInfo;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.EnrollCollegeMajorItem;
import com.mivivel.wish.model.MajorPlanInfo;
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PredictProbabilityActivity extends BaseActivity implements
		View.OnClickListener {
	private XListView recommendList;
	private RelativeLayout noDataLayout;
	/**
	 * Required extra. The permission callback also reads it to build the enrollment result intent.
	 */
	EnrollCollegeItem collegeItem;
	private EnrollCollegeMajorItem majorCollegeItem;
	/**
	 * A value of 2 means college mode. Any other value, including the default 0, means major mode,
	 * which decides the adapter, the request and the click targets.
	 */
	private int majorCollege;
	private MajorPlanItem majorPlanItem;
	/**
	 * Only the adapter that matches majorCollege is created, so code that reads the other one
	 * would get null.
	 */
	private CollegeAdapter collegeAdapter;
	private MajorPlanAdapter majorAdapter;
	/**
	 * Read from the intent with a default of 0. It is forwarded to both recommendation requests
	 * and to every detail screen opened from here.
	 */
	private int projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_predict_probability);
		findViewById(R.id.action_back).setOnClickListener(this);
		TextView actionTitle = (TextView) findViewById(R.id.action_title);
		actionTitle.setText("预测概率");
		recommendList = (XListView) findViewById(R.id.lv_recommend);
		// Pull gestures are off because the list is filled once by a single request.
		recommendList.setPullRefreshEnable(false);
		recommendList.setPullLoadEnable(false);
		// 设置headerview
		View header = LayoutInflater.from(this).inflate(
				R.layout.predict_probability_header, null);
		TextView scoreText, majorText, collegeText, probabilityText, adviceText, adviceContentText,probabilityNoPrepare;
		scoreText = (TextView) header.findViewById(R.id.score_tv);
		majorText = (TextView) header.findViewById(R.id.major_tv);
		collegeText = (TextView) header.findViewById(R.id.college_tv);
		probabilityText = (TextView) header
				.findViewById(R.id.probability_tv);
		adviceText = (TextView) header.findViewById(R.id.advice_tv);
		adviceContentText = (TextView) header
				.findViewById(R.id.advice_content_tv);
		probabilityNoPrepare=(TextView)header.findViewById(R.id.probability_no_prepare);
		noDataLayout = (RelativeLayout) header.findViewById(R.id.no_data);
		TextView lukuBtn = (TextView) header.findViewById(R.id.luqu_tv);
		lukuBtn.setOnClickListener(this);
		TextView planBtn = (TextView) header.findViewById(R.id.plan_tv);
		planBtn.setOnClickListener(this);
		// These are parallel arrays indexed by prediction type. Index 0 is the fallback and
		// indexes 1 to 4 match proba_type 1 to 4, so each array needs at least five entries.
		String[] typeNames = getResources().getStringArray(
				R.array.advertise_type_name);
		String[] types = getResources().getStringArray(R.array.advertise_type);
		// The header is added before any adapter is set, which ListView before Android 4.4
		// requires. It also shifts row positions by one, which the click listener corrects.
		recommendList.addHeaderView(header);
		// intent data
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
        projectId=intent.getIntExtra("projectId",0);
		// 设置成绩
		if (type == 2) {
			scoreText.setText(String.format("高考成绩: %s分",
					WishPreferences.getUserScoreOrZero(this)));
		} else {
			scoreText.setText(String.format("我的成绩: %s分",
					WishPreferences.getUserScore(this)));
		}
		majorCollege = intent.getIntExtra("majorCollege", 0);
		collegeItem = intent.getParcelableExtra("collegeItem");
		// A missing college extra ends the screen before any request is sent or any click listener
		// is installed.
		if (collegeItem == null) {
			finish();
			return;
		}
		// 根据类型设置是否第二行
		if (majorCollege == 2) {
			majorText.setVisibility(View.GONE);
			collegeAdapter = new CollegeAdapter(this);
			recommendList.setAdapter(collegeAdapter);
			loadCollegeRecommend(collegeItem.level, collegeItem.universityId);
		} else {
			String majorKey=intent.getStringExtra("majorKey");
			majorPlanItem = intent.getParcelableExtra("planMajorItem");
			// Major mode also needs the plan item. Without it the activity finishes before any
			// request.
			if (majorPlanItem == null) {
				finish();
				return;
			}
			// The key comes from the majorKey extra and the value from the plan item's level name.
			majorCollegeItem=new EnrollCollegeMajorItem();
			majorCollegeItem.key=majorKey;
			majorCollegeItem.value=majorPlanItem.levelName;
			majorText.setVisibility(View.VISIBLE);
			majorText.setText(String.format("目标专业: %s",
					majorPlanItem.majorName));
			majorAdapter = new MajorPlanAdapter(this);
			recommendList.setAdapter(majorAdapter);
			loadMajorRecommend(majorPlanItem.level, majorPlanItem.majorId,majorPlanItem.universityId);
		}
		// Reached in both modes, only after both required extras have been checked.
		collegeText.setText(String.format("目标院校: (%s)%s",
				collegeItem.levelName, collegeItem.name));
		// 设置校验预测值
		int probaValue = intent.getIntExtra("proba_value", 0);
		int probaType = intent.getIntExtra("proba_type", -1);
		boolean isPrepare = intent.getBooleanExtra("isPrepared", false);
		// When isPrepared is absent or false, only the placeholder text is shown, and the
		// probability and advice views keep their layout contents.
		if (!isPrepare) {
			probabilityNoPrepare.setVisibility(View.VISIBLE);
		} else {
			probabilityNoPrepare.setVisibility(View.GONE);
			probabilityText.setText(String.valueOf(probaValue));
			// proba_type picks the advice pair. For example, 3 shows typeNames[3] and types[3],
			// while -1 (the default), 0, or anything above 4 shows index 0.
			if (probaType == -1) {
				adviceText.setText(typeNames[0]);
				adviceContentText.setText(types[0]);
			} else if (probaType == 1) {
				adviceText.setText(typeNames[1]);
				adviceContentText.setText(types[1]);
			} else if (probaType == 2) {
				adviceText.setText(typeNames[2]);
				adviceContentText.setText(types[2]);
			} else if (probaType == 3) {
				adviceText.setText(typeNames[3]);
				adviceContentText.setText(types[3]);
			} else if (probaType == 4) {
				adviceText.setText(typeNames[4]);
				adviceContentText.setText(types[4]);
			} else {
				adviceText.setText(typeNames[0]);
				adviceContentText.setText(types[0]);
			}
		}
		recommendList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracting the header count makes 0 the first recommendation. A tap on
						// the header gives a negative value and is ignored.
						position = position
								- recommendList.getHeaderViewsCount();
						if (position >= 0) {
							// The mode is checked again because only the matching adapter exists.
							if (majorCollege == 2) {
								EnrollCollegeItem item = collegeAdapter
										.getCollegeItem(position);
								Intent intent = new Intent(
										PredictProbabilityActivity.this,
										PlanCollegeDetailActivity.class);
								// The detail screen receives the university name under the key
								// value, along with the level, university and project ids.
								intent.putExtra("value", item.universityName);
								intent.putExtra("levelName", item.levelName);
								intent.putExtra("universityId",
										item.universityId);
								intent.putExtra("projectId",projectId);
								intent.putExtra("levelId", item.level);
								startActivity(intent);
								AVAnalytics
										.onEvent(
												PredictProbabilityActivity.this,
												"3PredictProbabtyCollegeRecommend");
							} else {
								MajorPlanItem item = majorAdapter
										.getPlanItem(position);
								Bundle bundle = new Bundle();
								// The whole plan row is passed as a parcelable, unlike the college
								// branch, which sends separate fields.
								bundle.putParcelable("majorItem", item);
								Intent intent = new Intent(
										PredictProbabilityActivity.this,
										PlanMajorDetailActivity.class);
								intent.putExtras(bundle);
								intent.putExtra("projectId",projectId);
								startActivity(intent);
								AVAnalytics
										.onEvent(
												PredictProbabilityActivity.this,
												"3PredictProbabtyMajorRecommend");
							}
						}
					}
				});
	}

	/**
	 * Sends a form-encoded POST of type 3 with the level, university and project ids. A successful
	 * response fills collegeAdapter, and onAfter switches the empty-state layout.
	 */
	private void loadCollegeRecommend(int collegeLevel,String universityId) {
		String sn = WishPreferences.getSn();
		// An empty sn counts as logged out. The screen opens login and closes itself instead of
		// sending the request.
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(PredictProbabilityActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("type", String.valueOf(3));
			params.put("levelId", String.valueOf(collegeLevel));
			params.put("universityId", universityId);
			params.put("projectId",String.valueOf(projectId));
			HttpUtils
					.post()
					.url("https://api.college-app.example/api/2.0/admission/recommend/university/index.json")
					.addHeader("Content-Type",
							"application/x-www-form-urlencoded")
					.addHeader("sn", sn).params(params)
					.addHeader("custom-agent", AppInfo.getAppInfoJson())
					.build().execute(new JsonCallback() {
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
							showLoading();
						}

						@Override
						public void onAfter(int id) {
							super.onAfter(id);
							hideLoading();
							// The check reads the adapter, not the response, so an error, status 0
							// or an empty list all leave the no-data layout visible.
							if (collegeAdapter.getCount() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
							} else {
								noDataLayout.setVisibility(View.GONE);
							}
						}

						// Not an override; only onResponse calls it. Status 1 with a non-empty
						// list replaces the adapter data, and an empty or missing list leaves it
						// unchanged. Status 0 shows the server's message, and other statuses are
						// ignored.
						public void handleCollegeResponse(ResultInfo resultInfo,
								int id) {
							if (resultInfo != null
									&& resultInfo.status == 1
									&& resultInfo.result != null) {
								EnrollCollegeInfo info = JSONObject.parseObject(
										resultInfo.result.toString(),
										EnrollCollegeInfo.class);
								if (info != null && info.list != null
										&& info.list.size() > 0) {
									collegeAdapter.setColleges(info.list);
									collegeAdapter.notifyDataSetChanged();
								}
							} else if (resultInfo != null
									&& resultInfo.status == 0) {
								TipUtils.showToast(
										PredictProbabilityActivity.this,
										resultInfo.msg);
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							if (!NetworkErrorHandler.handle(
									PredictProbabilityActivity.this, e))
								TipUtils.showToast(
										PredictProbabilityActivity.this,
										getString(R.string.other_error));
						}

						@Override
						public void onResponse(Object response, int id) {
							// The cast assumes JsonCallback delivers a ResultInfo. Any other type
							// would throw a ClassCastException here.
							ResultInfo resultInfo = (ResultInfo) response;
							handleCollegeResponse(resultInfo, id);
						}
					});
		}
	}

	/**
	 * Same flow as loadCollegeRecommend, but with type 5, the major id added, and majorAdapter as
	 * the target. It uses the same login redirect when sn is empty.
	 */
	private void loadMajorRecommend(int majorLevel, String majorId,String universityId) {
		String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(PredictProbabilityActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("type", String.valueOf(5));
			params.put("levelId", String.valueOf(majorLevel));
			params.put("majorId", majorId);
			params.put("universityId",universityId);
			params.put("projectId",String.valueOf(projectId));
			HttpUtils
					.post()
					.url("https://api.college-app.example/api/2.0/admission/recommend/major/index.json")
					.addHeader("Content-Type",
							"application/x-www-form-urlencoded")
					.addHeader("sn", sn).params(params)
					.addHeader("custom-agent", AppInfo.getAppInfoJson())
					.build().execute(new JsonCallback() {
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
							showLoading();
						}

						@Override
						public void onAfter(int id) {
							super.onAfter(id);
							hideLoading();
							// Reads majorAdapter, the adapter that exists in major mode, to decide
							// whether the empty state shows.
							if (majorAdapter.getCount() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
							} else {
								noDataLayout.setVisibility(View.GONE);
							}
						}

						// Same status rules as handleCollegeResponse: status 1 with a non-empty
						// list replaces the rows, status 0 shows the server's message, and
						// anything else is ignored.
						public void handleMajorResponse(ResultInfo resultInfo,
								int id) {
							if (resultInfo != null
									&& resultInfo.status == 1
									&& resultInfo.result != null) {
								MajorPlanInfo info = JSONObject.parseObject(
										resultInfo.result.toString(),
										MajorPlanInfo.class);
								if (info != null && info.list != null
										&& info.list.size() > 0) {
									majorAdapter.setItems(info.list);
									majorAdapter.notifyDataSetChanged();
								}
							} else if (resultInfo != null
									&& resultInfo.status == 0) {
								TipUtils.showToast(
										PredictProbabilityActivity.this,
										resultInfo.msg);
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							if (!NetworkErrorHandler.handle(
									PredictProbabilityActivity.this, e))
								TipUtils.showToast(
										PredictProbabilityActivity.this,
										getString(R.string.other_error));
						}

						@Override
						public void onResponse(Object response, int id) {
							ResultInfo resultInfo = (ResultInfo) response;
							handleMajorResponse(resultInfo, id);
						}
					});
		}
	}

	/**
	 * Holds no rows until setColleges is called with a successful response's list. Until then
	 * getCount returns 0.
	 */
	private class CollegeAdapter extends BaseAdapter {
		private Context context;
		private List<EnrollCollegeItem> colleges;

		CollegeAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Returns null before any data is set. Once data is set, an out-of-range position throws
		 * from List.get.
		 */
		public EnrollCollegeItem getCollegeItem(int position) {
			return colleges != null ? colleges.get(position) : null;
		}

		public void setColleges(List<EnrollCollegeItem> colleges) {
			// Keeps the caller's list reference as is. The caller must call notifyDataSetChanged
			// afterwards, as handleCollegeResponse does.
			this.colleges = colleges;
		}

		@Override
		public int getCount() {
			return colleges != null ? colleges.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getCollegeItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View-holder recycling: a new row is inflated once with its two views cached in the
			// tag, and recycled rows reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_probability_recommend, null);
				holder.logoView = (ImageView) convertView
						.findViewById(R.id.college_logo_iv);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EnrollCollegeItem item = colleges.get(position);
			// A null entry leaves a recycled row showing the previous college's name and logo.
			if (item != null) {
				holder.nameView.setText(!TextUtils.isEmpty(item.universityName) ? item.universityName
						: "-");
				// An empty logo URL loads the bundled default icon, so a recycled row never keeps
				// another college's logo.
				if (!TextUtils.isEmpty(item.logo)) {
					Picasso.with(context).load(item.logo).into(holder.logoView);
				} else {
					Picasso.with(context).load(R.drawable.college_default_icon)
							.into(holder.logoView);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView logoView;
			TextView nameView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		// Opens the same screen and logs the same analytics event as the permission callback's
		// level-2 path, but reads no membership level first.
		case R.id.luqu_tv: {
			Bundle bundle = new Bundle();
			bundle.putParcelable("collegeItem", collegeItem);
			Intent intent = new Intent(this, EnrollCollegeResultActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			AVAnalytics.onEvent(this, "3PredictProbabtyEnroll", "success");
			break;
		}
		case R.id.plan_tv:
			// College mode opens the target college itself. The value extra here takes
			// collegeItem.name, whereas list rows send universityName.
			if(majorCollege==2){
				//跳转到院校详情
				Intent intent=new Intent(PredictProbabilityActivity.this,PlanCollegeDetailActivity.class);
				//转递当前院校信息
				intent.putExtra("value", collegeItem.name);
				intent.putExtra("levelName",collegeItem.levelName);
				intent.putExtra("universityId",collegeItem.universityId);
				intent.putExtra("levelId", collegeItem.level);
				intent.putExtra("projectId",projectId);
				startActivity(intent);
				AVAnalytics.onEvent(this,"3PredictProbabtyPlan","college");
			}else{
				// Major mode sends the plan item that came in with the intent as majorItem, along
				// with the project id.
				Bundle bundle = new Bundle();
				bundle.putParcelable("majorItem", majorPlanItem);
				Intent intent=new Intent(PredictProbabilityActivity.this,PlanMajorDetailActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("projectId",projectId);
				startActivity(intent);
				AVAnalytics.onEvent(this,"3PredictProbabtyPlan","major");
			}
			break;
		}
	}

	/**
	 * Volatile and package-visible. The permission callback's onAfter sets it back to false.
	 */
	volatile boolean isRequesting = false;

	/**
	 * Builds and shows a VIP dialog. Cancel dismisses it and logs a cancel event. Confirm
	 * dismisses it, opens VIPOpenActivity with from set to 15, and logs a sure event. The
	 * permission callback calls this when the membership level is below 2.
	 */
	final void hideStatusBarIfNeeded() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title));
		builder.setMessage("开通VIP可查看该数据，包括更多收费功能。");
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AVAnalytics.onEvent(PredictProbabilityActivity.this,
								"3PredictProbabtyEnroll", "cancel");
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								PredictProbabilityActivity.this,
								VIPOpenActivity.class);
						intent.putExtra("from", 15);
						startActivity(intent);
						// 跳转到VIP开通页面
						AVAnalytics.onEvent(PredictProbabilityActivity.this,
								"3PredictProbabtyEnroll", "sure");
					}
				});
		builder.create().show();
	}

}
