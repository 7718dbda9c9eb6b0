/*
 * Shows a college's enrollment plan for the user's stored area and subject type, behind a login
 * check and a server permission check. On first visibility it asks for permission. If
 * admissionReady is 1 and a collegeId argument exists, it fetches the enrollment entries, selects
 * the first, and then fetches that entry's majors, which fill the header and the adapter. Picking
 * another entry through topRightMenu reloads the majors for that entry's level and university.
 * Pricing fields in the majors response set canViewAll, isMember and entranceType, which decide
 * whether tapping a major asks the user to complete scores or to open VIP. Each request opens the
 * login screen and finishes the host activity when no sn is stored.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorPlanAdapter2;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.MajorListener;
import com.mivivel.wish.model.CollegeMajorPlanInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.DisPatchRecyclerView;
import com.zaaach.toprightmenu.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CollegePlanFragment extends BaseFragment implements View.OnClickListener
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_college_plan;
	}
	
	private RelativeLayout dataContent;
	private RelativeLayout planFilter;
	private TextView collegeName;
	private TextView collegePlanNum;
	private TextView planTitle;
	private TextView collegeFilter;
	
	private DisPatchRecyclerView majorRecycler;
	private MajorPlanAdapter2 majorAdapter;
	/**
	 * Filled from the enrollment response; showLevelMenu builds menu items in this list's order,
	 * so a menu position indexes straight into it.
	 */
	private ArrayList<MajorItem> enrollmentTypes;
	
	private RelativeLayout noDataLayout;
	/**
	 * Handed to the adapter; each majors load puts a false entry for every major index from 0 to
	 * the list size minus one.
	 */
	private SparseBooleanArray checkedStates;
	/**
	 * Set only by a majors response that has a project: 2 when collegeEntranceDatasource is 1,
	 * otherwise 1. While it is still 0, the score dialog's OK button only dismisses.
	 */
	private int entranceType;
	/**
	 * Assigned in onAttach by casting the context, so the host must be a CollegeDetailActivity;
	 * initView and every network callback rely on it being set.
	 */
	private CollegeDetailActivity collegeDetailActivity;
	/**
	 * Read once from a dimension resource; onClick passes it negated as the second offset.
	 */
	private int popMarginTop;
	private g topRightMenu;
	
	private String universityId;
	private int levelId;
	private int majorCount;
	/**
	 * True when the project is free (charging 0) or the response has no project; majors can then
	 * be tapped without a membership.
	 */
	private boolean canViewAll;
	private String collegeId;
	
	/**
	 * Only read when canViewAll is false; set from membership level, where 2 or more counts as a
	 * member.
	 */
	private boolean isMember = false;
	
	@Override
	protected void onFirstVisible()
	{
		super.onFirstVisible();
		loadPermission(1);
	}
	
	@Override
	protected void initView(LayoutInflater inflater, View root, Bundle savedInstanceState)
	{
		// Cast truncates the pixel dimension to an int.
		popMarginTop = (int) root.getContext().getResources().getDimension(R.dimen.popwindow_header_filter_margintop);
		planTitle = root.findViewById(R.id.project_id);
		noDataLayout = root.findViewById(R.id.no_data);
		collegeFilter = root.findViewById(R.id.college_filter);
		planFilter = root.findViewById(R.id.plan_filter);
		collegeName = root.findViewById(R.id.college_name);
		TextView areSubjectText = root.findViewById(R.id.plan_area_subject);
		collegePlanNum = root.findViewById(R.id.college_plan_num);
		majorRecycler = root.findViewById(R.id.rcv_major);
		dataContent = root.findViewById(R.id.data_content);
		TextView majorOwnView = root.findViewById(R.id.tv_major_own);
		checkedStates = new SparseBooleanArray();
		collegeFilter.setOnClickListener(this);
		int enrollType = WishPreferences.getSubjectType(collegeDetailActivity);
		// Label reads "(" + area + enroll type name + ")", using the subject type stored in
		// preferences.
		areSubjectText.setText("(" + WishPreferences.getArea(collegeDetailActivity) + AppInfo.getEnrollTypeName(collegeDetailActivity, enrollType) + ")"); //地区
		
		int areaId = WishPreferences.getAreaId(collegeDetailActivity);
		Bundle args = getArguments();
		if(args != null)
		{
			collegeId = args.getString("collegeId");
		}
		
		// Area id 50 shows the own-major view and also turns on course display in the adapter.
		majorOwnView.setVisibility(areaId == 50 ?  View.VISIBLE : View.GONE);
		
		majorAdapter = new MajorPlanAdapter2(collegeDetailActivity, checkedStates);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(collegeDetailActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		majorRecycler.setLayoutManager(linearLayoutManager);
		majorAdapter.setShowCourse(areaId == 50);
		majorRecycler.setAdapter(majorAdapter);
		majorAdapter.setListener(new MajorListener()
		{
			@Override
			public void onPositionSelected(int position)
			{
			}
			
			@Override
			public void onMajorSelected(MajorItem major, int position)
			{
				// Example: charging is nonzero and membership level is 1, so canViewAll and
				// isMember are false and the VIP dialog opens. With level 2 and transcriptComplete
				// 80, the score dialog opens instead. A free project with transcriptComplete 100
				// does nothing.
				if(canViewAll)
				{
					if(major.transcriptComplete < 100)
						showCompleteScoreDialog();
				}
				else
				{
					if(isMember)
					{
						if(major.transcriptComplete < 100)
							showCompleteScoreDialog();
					}
					else
						showOpenVipDialog();
				}
			}
		});
		topRightMenu = new g(getActivity());
		// The position chosen indexes enrollmentTypes; the entry's level and university replace
		// the current selection and the majors reload for the same collegeId.
		topRightMenu.a(new g.a()
		{
			@Override
			public void a(int position, com.zaaach.toprightmenu.a topRightMenuItem)
			{
				MajorItem majorItem = enrollmentTypes.get(position);
				universityId = majorItem.university;
				levelId = majorItem.level;
				collegeFilter.setText(majorItem.levelName + " " + majorItem.universityName);
				loadMajors(collegeId, levelId, universityId);
			}
		});
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Runs before initView, so collegeDetailActivity is ready when the views and adapter are
		// built.
		collegeDetailActivity = (CollegeDetailActivity) context;
	}
	//是否有权限查看院校信息
	private void loadPermission(final int type)
	{
		// The type argument goes to the server as a string; onFirstVisible always passes 1.
		String sn = WishPreferences.getSn();
		//未登录
		if(TextUtils.isEmpty(sn))
		{
			startActivity(new Intent(collegeDetailActivity, LoginActivity.class));
			collegeDetailActivity.finish();
		}
		else
		{
			Map<String, String> data = new HashMap<String, String>();
			data.put("type", type + "");
			((PostFormBuilder) HttpUtils.post()
					.url("https://api.college-service.example/api/2.0/admission/vip/restrictions/show.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson()))
					.params(data)
					.build()
					.execute(new JsonCallback()
					{
						public void handleResult(ResultInfo result, int id)
						{
							// Success needs status 1 and a non-null result; the payload is
							// serialized again with toString and parsed into PermissionInfo.
							if(result != null && result.status == 1 && result.result != null)
							{
								PermissionInfo permissionInfo = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
								handlePermission(permissionInfo);
							}
							else
							{
								// Any failed answer is passed on as null so the no-data layout
								// shows; the server's msg is toasted only if it is present.
								handlePermission((PermissionInfo)null);
								if(result != null && !TextUtils.isEmpty(result.msg))
									TipUtils.showToast(collegeDetailActivity, result.msg);
							}
						}
						
						@Override
						public void onBefore(Request request, int id)
						{
							// Loading indicator is shown before the request and hidden in onAfter.
							collegeDetailActivity.showLoading();
						}
						
						@Override
						public void onAfter(int id)
						{
							collegeDetailActivity.hideLoading();
						}
						
						@Override
						public void onError(Call call, Exception e, int id)
						{
							// A network error also shows the no-data layout; the generic error
							// toast appears only when NetworkErrorHandler reports it did not
							// handle the exception.
							handlePermission((PermissionInfo)null);
							if(!NetworkErrorHandler.handleError(collegeDetailActivity, e))
							{
								//异常
								TipUtils.showToast(collegeDetailActivity, collegeDetailActivity.getString(R.string.other_error));
							}
						}
						
						@Override
						public void onResponse(Object response, int id)
						{
							handleResult((ResultInfo) response, id);
						}
					});
		}
	}
	private void handlePermission(PermissionInfo info)
	{
		// All four conditions must hold; a missing data block, any admissionReady other than 1 or
		// an empty collegeId shows the no-data layout.
		if(info != null && info.data != null && info.data.admissionReady == 1 && !TextUtils.isEmpty(collegeId))
		{
			loadEnrollment(collegeId);
		}
		else
		{
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadEnrollment(final String refUniversityId)
	{
		String sn = WishPreferences.getSn();
		if(TextUtils.isEmpty(sn))
		{
			startActivity(new Intent(collegeDetailActivity, LoginActivity.class));
			collegeDetailActivity.finish();
		}
		else
		{
			Map<String, String> data = new HashMap<>();
			// Sends only refUniversityId and type 2, with no levelId or universityId, so the
			// answer lists the enrollment entries for the college.
			data.put("refUniversityId", refUniversityId);
			data.put("type", "2");
			((PostFormBuilder) HttpUtils.post()
					.url("https://api.college-service.example/api/2.0/data4college/university/enrollment/index.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson()))
					.params(data)
					.build()
					.execute(new JsonCallback()
					{
						public void handleResult(ResultInfo result, int id)
						{
							if(result != null && result.status == 1 && result.result != null)
							{
								CollegeMajorPlanInfo planInfo = JSONObject.parseObject(result.result.toString(), CollegeMajorPlanInfo.class);
								if(planInfo != null)
								{
									//获取招生批次
									enrollmentTypes = planInfo.enrollmentType;
									// Called before the size check because showLevelMenu handles
									// null and empty lists itself.
									showLevelMenu(enrollmentTypes);
									if(enrollmentTypes != null && enrollmentTypes.size() > 0)
									{
										// Defaults to the first entry, following the same steps as
										// the menu listener, then loads that entry's majors.
										MajorItem majorItem = enrollmentTypes.get(0);
										levelId = majorItem.level;
										universityId = majorItem.university;
										collegeFilter.setText(majorItem.levelName + " " + majorItem.universityName);
										loadMajors(refUniversityId, levelId, universityId);
									}
								}
							}
						}
						
						@Override
						public void onAfter(int id)
						{
							super.onAfter(id);
							// onAfter runs after both success and error; the visibility choice
							// uses enrollmentTypes, which keeps its earlier value when this
							// response yielded no plan info.
							if(enrollmentTypes != null && enrollmentTypes.size() > 0)
							{
								noDataLayout.setVisibility(View.GONE);
								dataContent.setVisibility(View.VISIBLE);
								collegeFilter.setEnabled(true);
							}
							else
							{
								noDataLayout.setVisibility(View.VISIBLE);
								dataContent.setVisibility(View.GONE);
								// With no entries the filter label is disabled so the menu cannot
								// be opened.
								collegeFilter.setEnabled(false);
							}
						}
						
						@Override
						public void onError(Call call, Exception e, int id)
						{
						}
						
						@Override
						public void onResponse(Object response, int id)
						{
							handleResult((ResultInfo) response, id);
						}
					});
		}
	}
	private void loadMajors(String refUniversityId, int levelId, String universityId)
	{
		String sn = WishPreferences.getSn();
		if(TextUtils.isEmpty(sn))
		{
			startActivity(new Intent(collegeDetailActivity, LoginActivity.class));
			collegeDetailActivity.finish();
		}
		else
		{
			Map<String, String> data = new HashMap<>();
			// Same endpoint as loadEnrollment; levelId is added only when positive and
			// universityId only when non-empty. Example: level 0 with an empty universityId sends
			// the same fields as loadEnrollment.
			data.put("refUniversityId", refUniversityId);
			data.put("type", "2");
			if(levelId > 0)
				data.put("levelId", String.valueOf(levelId));
			if(!TextUtils.isEmpty(universityId))
				data.put("universityId", universityId);
			HttpUtils.post()
					.url("https://api.college-service.example/api/2.0/data4college/university/enrollment/index.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson())
					.params(data)
					.build()
					.execute(new JsonCallback()
					{
						public void handleResult(ResultInfo result, int id)
						{
							if(result != null && result.status == 1 && result.result != null)
							{
								CollegeMajorPlanInfo planInfo = JSONObject.parseObject(result.result.toString(), CollegeMajorPlanInfo.class);
								if(planInfo != null)
								{
									if(planInfo.project != null)
									{
										if(planInfo.project.collegeEntranceDatasource == 1)
											entranceType = 2;
										else
											entranceType = 1;
										// charging 0 means the plan is free: every major is
										// viewable and the adapter hides probability.
										if(planInfo.project.charging == 0)
										{
											//免费，可直接查看
											canViewAll = true;
											majorAdapter.setProbabilityHidden(true);
										}
										else
										{
											canViewAll = false;
											majorAdapter.setProbabilityHidden(false);
											// With no membership block, isMember and the adapter's
											// viewable flag keep their earlier values.
											if(planInfo.membership != null)
											{
												if(planInfo.membership.level >= 2)
												{
													isMember = true;
													majorAdapter.setProbabilityViewable(true);
												}
												else
												{
													isMember = false;
													majorAdapter.setProbabilityViewable(false);
												}
											}
										}
									}
									else
									{
										canViewAll = true;
										majorAdapter.setProbabilityHidden(true);
									}
									if(planInfo.university != null)
									{
										if(!TextUtils.isEmpty(planInfo.university.name))
											collegeName.setText(planInfo.university.name);
										// Shows "-" when the enrollment figure is missing or
										// empty.
										collegePlanNum.setText(!TextUtils.isEmpty(planInfo.university.enrollment) ? planInfo.university.enrollment : "-");
									}
									if(planInfo.project != null && !TextUtils.isEmpty(planInfo.project.description))
									{
										// Takes the first four characters of the description.
										// Example: "ABCDEF" gives "ABCD招生计划"; "ABC" or an empty
										// description gives "--招生计划".
										if(planInfo.project.description.length() >= 4)
											planTitle.setText(String.format("%s招生计划", planInfo.project.description.substring(0, 4)));
										else
											planTitle.setText("--招生计划");
									}
									else
										planTitle.setText("--招生计划");
									
									// An empty or missing majors list leaves the adapter's
									// previous majors in place.
									if(planInfo.majors != null && planInfo.majors.size() > 0)
									{
										majorCount = planInfo.majors.size();
										for(int i = 0; i < majorCount; i++)
											checkedStates.put(i, false);
										majorAdapter.setMajors(planInfo.majors);
										majorAdapter.setCheckedStates(checkedStates);
										majorAdapter.notifyDataSetChanged();
									}
								}
							}
							else if(result != null && result.status == 0)
							{
								TipUtils.showToast(collegeDetailActivity, result.msg);
							}
						}
						
						@Override
						public void onAfter(int id)
						{
							super.onAfter(id);
							// Decides from the adapter's item count instead of the response, so a
							// failed request keeps showing the last loaded majors.
							if(majorAdapter.getItemCount() == 0)
							{
								noDataLayout.setVisibility(View.VISIBLE);
								dataContent.setVisibility(View.GONE);
							}
							else
							{
								noDataLayout.setVisibility(View.GONE);
								dataContent.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void onError(Call call, Exception e, int id)
						{
							// The generic error toast appears only when NetworkErrorHandler did
							// not handle the exception.
							if(!NetworkErrorHandler.handleError(collegeDetailActivity, e))
							{
								//异常
								TipUtils.showToast(collegeDetailActivity, collegeDetailActivity.getString(R.string.other_error));
							}
						}
						
						@Override
						public void onResponse(Object response, int id)
						{
							handleResult((ResultInfo) response, id);
						}
					});
		}
	}
	private void showLevelMenu(ArrayList<MajorItem> enrollmentTypes)
	{
		// A null list returns before changing planFilter, keeping its current visibility; an empty
		// list hides it.
		if(enrollmentTypes == null)
			return;
		if(enrollmentTypes.size() <= 0)
		{
			planFilter.setVisibility(View.GONE);
		}
		else
		{
			planFilter.setVisibility(View.VISIBLE);
			List<com.zaaach.toprightmenu.a> items = new ArrayList<>();
			for(int i = 0; i < enrollmentTypes.size(); i++)
			{
				// Item labels use the same "levelName universityName" format that is written to
				// collegeFilter.
				items.add(new com.zaaach.toprightmenu.a(enrollmentTypes.get(i).levelName + " " + enrollmentTypes.get(i).universityName));
			}
			topRightMenu
					.a(false)
					.b(true)
					.c(true)
					.a(R.style.TRM_ANIM_STYLE)
					.a(items);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result Intent nothing is reloaded, even for request 1000.
		if(data == null)
			return;
		switch(requestCode)
		{
			// 1000 is the request code both score screens are started with from
			// showCompleteScoreDialog.
			case 1000:
				boolean isSave = data.getBooleanExtra("isSave", false);
				if(isSave)
					onFirstVisible();
				break;
		}
	}
	
	private void showCompleteScoreDialog()
	{
		CommonDialog.Builder builder = new CommonDialog.Builder(collegeDetailActivity);
		builder.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.complete_score_info));
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Picks the score screen matching entranceType; the screen for type 2 is opened in
				// edit mode.
				if(entranceType == 1)
				{
					Intent intent = new Intent(collegeDetailActivity, CompleteScoreActivity.class);
					startActivityForResult(intent, 1000);
				}
				else if(entranceType == 2)
				{
					Intent intent = new Intent(collegeDetailActivity, CompleteGaoKaoScoreActivity.class);
					intent.putExtra("isEdit", true);
					startActivityForResult(intent, 1000);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showOpenVipDialog()
	{
		CommonDialog.Builder builder = new CommonDialog.Builder(collegeDetailActivity);
		builder.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.open_vip_info));
		builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent(collegeDetailActivity, VIPOpenActivity.class);
				// The from value 14 and the analytics event below tag this VIP entry as coming
				// from the plan page.
				intent.putExtra("from", 14);
				startActivity(intent);
				AVAnalytics.onEvent(collegeDetailActivity, "3CollegeDetailVip", "plan");
			}
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v)
	{
		int i = v.getId();
		if(i == R.id.college_filter)
		{
			// Passes collegeFilter with offsets 0 and -popMarginTop to topRightMenu.
			topRightMenu.a((View) collegeFilter,
					0,
					-popMarginTop);
		}
	}
}
