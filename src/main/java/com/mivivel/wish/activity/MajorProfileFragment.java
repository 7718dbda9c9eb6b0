/*
 * Shows a major's profile by fetching its detail with the id from the fragment arguments. It fills
 * a collapsible summary and eleven text sections, and any empty section gets a fallback string.
 * The host activity must implement MajorCodeListener, because onAttach casts it, and it receives
 * the major's code once the detail arrives. A summary longer than three lines is clipped to three.
 * The expand and collapse buttons animate its height between three lines and the full height
 * measured when the detail loaded.
 */
package com.mivivel.wish.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorDetailInfo;
import com.mivivel.wish.model.MajorDetailItem;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MajorProfileFragment extends Fragment implements View.OnClickListener {

	/**
	 * Pixel height of one summary line, taken when the detail loads. Three of these make the
	 * collapsed height.
	 */
	public int lineHeight;
	/**
	 * Full summary height, computed as line count times line height.
	 */
	private int expandedHeight;
	private TextView summaryText;
	private ImageView expandButton, collapseButton;

	private String majorId;
	private String[] indexArray;
	private TextView goalText, classText, knowledgeText, certificateText, aidText;
	private TextView directionText, salaryText, jobProspectText, devProspectText, abilityText, servantText;
	private MajorCodeListener codeListener;
	private List<MajorItem> majorItems;

	public void onAttach(Context context) {
		super.onAttach(context);
		// If the host activity does not implement MajorCodeListener, this cast throws
		// ClassCastException.
		codeListener = (MajorCodeListener) getActivity();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.show_expand:
			expandButton.setVisibility(View.GONE);
			collapseButton.setVisibility(View.VISIBLE);
			// Runs for 800 ms from three lines to the full height. For example, a 40 px line
			// height and 7 lines animate from 120 to 280 px.
			animateHeight(lineHeight * 3, expandedHeight, 800);
			break;
		case R.id.hide_expand:
			collapseButton.setVisibility(View.GONE);
			expandButton.setVisibility(View.VISIBLE);
			animateHeight(expandedHeight, lineHeight * 3, 800);
            break;
		default:
			break;
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.fragment_major_profile, null);
		
		summaryText = (TextView) container.findViewById(R.id.profile_base_txt);
		expandButton = (ImageView) container.findViewById(R.id.show_expand);
		expandButton.setOnClickListener(this);
		
		collapseButton = (ImageView) container.findViewById(R.id.hide_expand);
		collapseButton.setOnClickListener(this);
		
		indexArray = getResources().getStringArray(R.array.major_index_array);
		
		goalText = (TextView) container.findViewById(R.id.major_goal);
		classText = (TextView) container.findViewById(R.id.major_class);
		knowledgeText = (TextView) container.findViewById(R.id.major_knowlege);
		certificateText = (TextView) container.findViewById(R.id.major_certificate);
		aidText = (TextView) container.findViewById(R.id.major_aid);
		directionText = (TextView) container.findViewById(R.id.major_direction);
		salaryText = (TextView) container.findViewById(R.id.major_salary);
		jobProspectText = (TextView) container.findViewById(R.id.major_jobpro);
		devProspectText = (TextView) container.findViewById(R.id.major_devpro);
		abilityText = (TextView) container.findViewById(R.id.major_ability);
		servantText = (TextView) container.findViewById(R.id.major_servant);

		// Without arguments, no request is made and the views keep their layout defaults.
		Bundle data = getArguments();
		if(data != null) {
			majorId = data.getString("majorId");
			loadMajorDetail(majorId);
		}
		return container;
	}

	/**
	 * Sets summaryText's height on each animation frame. TextView.setHeight replaces the maxLines
	 * limit set on load, so from then on the pixel height alone decides how much text shows.
	 */
	private void animateHeight(int start, int end, int duration) {
		ValueAnimator anim = ValueAnimator.ofInt(start, end);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				int intValue = (int) animation.getAnimatedValue();
				summaryText.setHeight(intValue);
			}
		});
		anim.setDuration(duration).start();
	}
	
	private void loadMajorDetail(String majorId) {
		// An empty session token sends the user to the login screen and closes the host activity.
		String sn = WishPreferences.getSn();
		if(TextUtils.isEmpty(sn)){
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
		} else {
			Map<String,String> params = new HashMap<String,String>();
			params.put("id", majorId);
			PostFormBuilder pfb = HttpUtils.post().url("https://api.admission-service.example/api/2.0/biz/major.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson());
			pfb.params(params).build().execute(new JsonCallback() {
				public void handleResult(ResultInfo resultInfo,int id) {
					LogConfig.parseCode("=========major detail: " + resultInfo);
					// Nothing is shown once the fragment has left its screen.
					if (resultInfo != null && resultInfo.status == 1 && getActivity() != null) {
						MajorDetailInfo data = JSONObject.parseObject(resultInfo.result.toString(),MajorDetailInfo.class);
						if(data != null && data.majorDetail != null) {
							MajorDetailItem mdi = data.majorDetail;
							// The listener gets the code before any view is filled.
							codeListener.onMajorCodeLoaded(mdi.code);
							if(!TextUtils.isEmpty(mdi.summary)) {
								summaryText.setText(mdi.summary);
								// Line count and line height give the expand target. For example,
								// 5 lines of 40 px give 200 px; since that is more than 3 lines,
								// the text is clipped to 3 and the expand button appears.
								int lines = summaryText.getLineCount();
								lineHeight = summaryText.getLineHeight();
								expandedHeight = lines * lineHeight;
								if(lines > 3){
									expandButton.setVisibility(View.VISIBLE);
									summaryText.setMaxLines(3);
								}else{
									expandButton.setVisibility(View.GONE);
								}
							} else {
								summaryText.setText(getString(R.string.no_major));
								expandButton.setVisibility(View.GONE);
							}
							
							// Each empty field falls back to the shared none string.
							goalText.setText(TextUtils.isEmpty(mdi.culTarget) ? getString(R.string.none) : mdi.culTarget);
							classText.setText(TextUtils.isEmpty(mdi.mustCourse) ? getString(R.string.none) : mdi.mustCourse);
							knowledgeText.setText(TextUtils.isEmpty(mdi.skill) ? getString(R.string.none) : mdi.skill);
							certificateText.setText(TextUtils.isEmpty(mdi.certificate) ? getString(R.string.none) : mdi.certificate);
							aidText.setText(TextUtils.isEmpty(mdi.aidCourse) ? getString(R.string.none) : mdi.aidCourse);
							directionText.setText(TextUtils.isEmpty(mdi.direction) ? getString(R.string.none) : mdi.direction);
							salaryText.setText(TextUtils.isEmpty(mdi.salary) ? getString(R.string.none) : mdi.salary);
							jobProspectText.setText(TextUtils.isEmpty(mdi.jobProspect) ? getString(R.string.none) : mdi.jobProspect);
							devProspectText.setText(TextUtils.isEmpty(mdi.devProspect) ? getString(R.string.none) : mdi.devProspect);
							abilityText.setText(TextUtils.isEmpty(mdi.abilityClaim) ? getString(R.string.none) : mdi.abilityClaim);
							servantText.setText(TextUtils.isEmpty(mdi.servantClaim) ? getString(R.string.none) : mdi.servantClaim);
							majorItems = mdi.majors;
						}
					} else if(resultInfo != null && resultInfo.status == 0){
					}
				}

				// Errors leave the views as they were inflated.
				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public void onResponse(Object response, int id) {
					ResultInfo resultInfo = (ResultInfo) response;
					handleResult(resultInfo,id);
				}
			});
		}
	}
	
	/**
	 * Implemented by the host activity, which onAttach requires. It is called once for each
	 * successful detail load, with that detail's code field.
	 */
	public interface MajorCodeListener {
		void onMajorCodeLoaded(String code);
	}
}
