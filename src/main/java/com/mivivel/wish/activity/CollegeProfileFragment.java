/*
 * Shows one college's detail, reading its id from the fragment arguments and posting a detail
 * request signed with the stored session number. When the response has code 0, the result is
 * parsed into CollegeDetailInfo. Its header fields go to the host CollegeDetailActivity through
 * bindData, and the rest fill this fragment's text views and four circle percentages. The summary
 * and catalog texts are clamped to three lines when they run longer. Their expand and collapse
 * buttons then animate the TextView height between three line heights and the full height measured
 * in showCollegeDetail. Those heights stay 0 until a detail response has been shown.
 */
package com.mivivel.wish.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeDetailInfo;
import com.mivivel.wish.model.CollegeDetailItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleProgressView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CollegeProfileFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView profileBaseTxt;

	private ImageView showExpand;

	private ImageView hideExpand;

	private TextView ruleBaseTxt;

	private ImageView showExpandRule;

	private ImageView hideExpandRule;

	private TextView bachelorValue;

	private TextView environmentValue;

	private TextView jobValue;

	private TextView teacherValue;

	private TextView studentValue;

	private TextView studentNumValue;

	private TextView squareValue;

	private TextView createValue;

	private TextView bookValue;

	private TextView homeValue;

	private TextView canteenValue;

	private TextView masterValue;

	private TextView doctorValue;

	private CircleProgressView cpvJobState;

	private CircleProgressView cpvBusinessState;

	private CircleProgressView cpvMasterState;

	private CircleProgressView cpvOverseaState;

	private ScrollView rootLay;

	/**
	 * Host activity, cast in onAttach, so a host of any other type throws ClassCastException
	 * there. It is used for the loading indicator, for bindData and for the login redirect.
	 */
	private CollegeDetailActivity activity;

	/**
	 * Taken from the "collegeId" argument. When it is null or empty, no request is sent and every
	 * field keeps its layout default.
	 */
	private String collegeId;

	@Override
	protected void initView(LayoutInflater inflater, View rootView,
			Bundle savedInstanceState) {
		profileBaseTxt = (TextView) rootView.findViewById(R.id.profile_base_txt);
		showExpand = (ImageView) rootView.findViewById(R.id.show_expand);
		showExpand.setOnClickListener(this);
		hideExpand = (ImageView) rootView.findViewById(R.id.hide_expand);
		hideExpand.setOnClickListener(this);
		ruleBaseTxt = (TextView) rootView.findViewById(R.id.rule_base_txt);
		showExpandRule = (ImageView) rootView.findViewById(R.id.show_expand_rule);
		showExpandRule.setOnClickListener(this);
		hideExpandRule = (ImageView) rootView.findViewById(R.id.hide_expand_rule);
		hideExpandRule.setOnClickListener(this);
		bachelorValue = (TextView) rootView.findViewById(R.id.bachelor_value);
		environmentValue = (TextView) rootView.findViewById(R.id.environment_value);
		jobValue = (TextView) rootView.findViewById(R.id.job_value);
		teacherValue = (TextView) rootView.findViewById(R.id.teacher_value);
		studentValue = (TextView) rootView.findViewById(R.id.student_value);
		studentNumValue = (TextView) rootView.findViewById(R.id.student_num_value);
		squareValue = (TextView) rootView.findViewById(R.id.square_value);
		createValue = (TextView) rootView.findViewById(R.id.create_value);
		bookValue = (TextView) rootView.findViewById(R.id.book_value);
		homeValue = (TextView) rootView.findViewById(R.id.home_value);
		canteenValue = (TextView) rootView.findViewById(R.id.canteen_value);
		masterValue = (TextView) rootView.findViewById(R.id.master_value);
		doctorValue = (TextView) rootView.findViewById(R.id.doctor_value);
		cpvJobState = (CircleProgressView) rootView.findViewById(R.id.cpv_job_state);
		cpvBusinessState = (CircleProgressView) rootView.findViewById(R.id.cpv_business_state);
		cpvMasterState = (CircleProgressView) rootView.findViewById(R.id.cpv_master_state);
		cpvOverseaState = (CircleProgressView) rootView.findViewById(R.id.cpv_oversea_state);
		rootLay = (ScrollView) rootView.findViewById(R.id.root_lay);

		Bundle bundle = getArguments();
		if (bundle != null) {
			collegeId = bundle.getString("collegeId");
		}

		// The request is only started with a real id, so loadCollegeDetail never sends a request
		// without an "id" parameter from this path.
		if (!TextUtils.isEmpty(collegeId)) {
			loadCollegeDetail(collegeId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_college_profile;
	}

	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (CollegeDetailActivity) context;
	}

	/**
	 * Line height and full height (line count times line height) for each text block, recorded in
	 * showCollegeDetail and read by onClick. Before a response arrives they are 0, so an expand
	 * animates from 0 to 0.
	 */
	private int profileLineHeight;

	private int ruleLineHeight;

	private int profileFullHeight;

	private int ruleFullHeight;

	/**
	 * Each value goes to its CircleProgressView as given; no range check or scaling happens here.
	 */
	private void setPercents(int jobState, int businessState, int masterState,
			int overseaState) {
		cpvJobState.setPercent(jobState);
		cpvBusinessState.setPercent(businessState);
		cpvMasterState.setPercent(masterState);
		cpvOverseaState.setPercent(overseaState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_expand:
			showExpand.setVisibility(View.GONE);
			hideExpand.setVisibility(View.VISIBLE);

			animateHeight(profileBaseTxt, profileLineHeight * 3,
					profileFullHeight, 800);
			break;
		case R.id.hide_expand:
			hideExpand.setVisibility(View.GONE);
			showExpand.setVisibility(View.VISIBLE);

			// Scrolls the ScrollView up by the text's full height while it shrinks; ScrollView
			// stops at the top if the scroll offset is smaller than that.
			rootLay.smoothScrollBy(0, -profileFullHeight);

			animateHeight(profileBaseTxt, profileFullHeight,
					profileLineHeight * 3, 800);
			break;
		case R.id.show_expand_rule:
			showExpandRule.setVisibility(View.GONE);
			hideExpandRule.setVisibility(View.VISIBLE);

			animateHeight(ruleBaseTxt, ruleLineHeight * 3, ruleFullHeight, 800);
			break;
		case R.id.hide_expand_rule:
			hideExpandRule.setVisibility(View.GONE);
			showExpandRule.setVisibility(View.VISIBLE);

			rootLay.smoothScrollBy(0, -ruleFullHeight);

			animateHeight(ruleBaseTxt, ruleFullHeight, ruleLineHeight * 3, 800);
			break;
		default:
			break;
		}
	}

	/**
	 * A ValueAnimator interpolates integers from start to end, and each frame sets that exact
	 * pixel height on the view. The last frame leaves the view at end, so the final height is
	 * always the target value.
	 */
	private void animateHeight(final TextView view, int start, int end,
			int duration) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				view.setHeight(val);
			}
		});
		animator.setDuration(duration).start();
	}

	@SuppressWarnings("deprecation")
	private void showCollegeDetail(CollegeDetailItem college) {

		if (!TextUtils.isEmpty(college.catalog)) {
			ruleBaseTxt.setText(college.catalog);

			// The line count comes from the TextView's current text layout for the text just set,
			// and it decides both the full height and whether the expand button appears.
			int lineCount = ruleBaseTxt.getLineCount();

			ruleLineHeight = ruleBaseTxt.getLineHeight();
			// For example, 5 lines at 40 px gives a full height of 200, and since 5 > 3 the text
			// is clamped to three lines (120 px) with the expand button shown.
			ruleFullHeight = lineCount * ruleLineHeight;

			// collapse long text to three lines behind an expand button
			if (lineCount > 3) {
				showExpandRule.setVisibility(View.VISIBLE);
				ruleBaseTxt.setMaxLines(3);
			} else {
				showExpandRule.setVisibility(View.GONE);
			}
		} else {
			// An empty catalog shows a fixed placeholder, and the expand button is hidden because
			// the heights are not updated on this path.
			ruleBaseTxt.setText(getString(R.string.no_rule));
			showExpandRule.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(college.summary)) {
			profileBaseTxt.setText(college.summary);

			int lineCount = profileBaseTxt.getLineCount();

			profileLineHeight = profileBaseTxt.getLineHeight();
			profileFullHeight = lineCount * profileLineHeight;

			if (lineCount > 3) {
				showExpand.setVisibility(View.VISIBLE);
				profileBaseTxt.setMaxLines(3);
			} else {
				showExpand.setVisibility(View.GONE);
			}
		} else {
			profileBaseTxt.setText(getString(R.string.no_major));
			showExpand.setVisibility(View.GONE);
		}

		// The Integer fields (teacher, job, student) fall back to the "none" string on null. The
		// String fields below fall back on null or empty.
		teacherValue.setText((college.teacher != null ? String
				.valueOf(college.teacher) : getString(R.string.none)));
		jobValue.setText((college.job != null ? String.valueOf(college.job)
				: getString(R.string.none)));
		bachelorValue.setText((college.student != null ? String
				.valueOf(college.student) : getString(R.string.none)));

		studentValue
				.setText((TextUtils.isEmpty(college.academicRating)) ? getString(R.string.none)
						: college.academicRating);
		environmentValue
				.setText((TextUtils.isEmpty(college.environmentalRating)) ? getString(R.string.none)
						: college.environmentalRating);

		// A unit string is appended only when a value exists; for example, studentCount "30000"
		// becomes "30000" followed by the person unit, while an empty value shows only "none".
		studentNumValue
				.setText((TextUtils.isEmpty(college.studentCount)) ? getString(R.string.none)
						: (college.studentCount + getString(R.string.person_unit)));
		squareValue
				.setText(TextUtils.isEmpty(college.campusArea) ? getString(R.string.none)
						: (college.campusArea + getString(R.string.mu_unit)));

		createValue
				.setText(TextUtils.isEmpty(college.universityCreate) ? getString(R.string.none)
						: (college.universityCreate + getString(R.string.year_unit)));
		bookValue
				.setText(TextUtils.isEmpty(college.bookCount) ? getString(R.string.none)
						: (college.bookCount + getString(R.string.wan_unit)));

		homeValue
				.setText(TextUtils.isEmpty(college.dormitoryCount) ? getString(R.string.none)
						: college.dormitoryCount);
		canteenValue
				.setText(TextUtils.isEmpty(college.canteenCount) ? getString(R.string.none)
						: college.canteenCount);

		masterValue
				.setText(TextUtils.isEmpty(college.postgraduateCount) ? getString(R.string.none)
						: college.postgraduateCount);
		doctorValue
				.setText(TextUtils.isEmpty(college.doctorCount) ? getString(R.string.none)
						: college.doctorCount);
	}

	private void loadCollegeDetail(String key) {
		// Without a stored session number, the user is sent to login and the host activity is
		// finished, so no request is made.
		final String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			activity.finish();
		} else {

			Map<String, String> params = new HashMap<String, String>();
			// The id is added only when non-empty, which initView already guarantees on its path.
			if (!TextUtils.isEmpty(key)) {
				params.put("id", key);
			}

			PostFormBuilder builder = HttpUtils
					.post()
					.url("https://api.collegeguide.example/api/2.0/university/detail.json")
					.addHeader("Content-Type",
							"application/x-www-form-urlencoded")
					.addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson());

			// onBefore and onAfter show and hide the host's loading indicator around the request.
			// onError does nothing, so a failed request leaves the fields at their defaults.
			builder.params(params).build().execute(new JsonCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
				}

				public void handleResponse(ResultInfo info, int id) {
					// This request treats code 0 as success; the search screen checks status
					// instead. Nothing is shown once the fragment has left its screen.
					if (info != null && info.code == 0 && getActivity() != null) {
						if (info.result != null) {

							// The result is turned back into JSON text and parsed with fastjson.
							// Its university item feeds the header, the text fields and the
							// percentages.
							CollegeDetailInfo collegeList = JSONObject
									.parseObject(info.result.toString(),
											CollegeDetailInfo.class);
							if (collegeList != null
									&& collegeList.university != null) {

								// The logo, name, type name, rank, city and tags are handed to the
								// host activity for its own header, before this fragment's own
								// views are filled.
								activity.bindData(collegeList.university.logo,
										collegeList.university.name, collegeList.university.universityTypeName,
										collegeList.university.generalRank,
										collegeList.university.city,
										collegeList.university.tags);
								showCollegeDetail(collegeList.university);
								setPercents(collegeList.university.jobRating,
										collegeList.university.startupIndex,
										collegeList.university.postgraduateIndex,
										collegeList.university.studyAbroadIndex);
							}
						}
					}
				}

				@Override
				public void onResponse(Object response, int id) {
					// The response is cast to ResultInfo, so the callback is expected to deliver
					// that type.
					handleResponse((ResultInfo) response, id);
				}

				@Override
				public void onBefore(Request request, int id) {
					activity.showLoading();
				}

				@Override
				public void onAfter(int id) {
					activity.hideLoading();
				}

			});
		}
	}
}
