/*
 * Shows a short list of colleges that offer one major, as a tab inside MajorDetailActivity.
 * onCreateView reads majorId from the arguments and requests page 0 with 5 items. The response
 * fills CollegeAdapter and shows the "more" button only when the server reports another page.
 * After each request the list height is set from the item count, and the no-data view is toggled.
 * The "more" button opens the full college list, and tapping a row opens that college's detail.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegeAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeInfo;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MajorColegeFragment extends Fragment implements View.OnClickListener {
    /**
     * Visible only when the last response reported hasNext; hidden on every error or empty
     * outcome.
     */
    private Button collegesButton;
    private TextView noDataView;

    /**
     * Set in onAttach; the host must be a MajorDetailActivity, or the cast throws.
     */
    private MajorDetailActivity activity;

    private ListView collegeList;
    private CollegeAdapter collegeAdapter;

    /**
     * Taken from the arguments, used for the request, and passed on by the "more" button.
     */
    private String majorId;

    /**
     * Sends crossNum as page "p" and limit as size "s"; majorIds is left out when majorId is null
     * or empty.
     */
    private void loadColleges(String majorId, int crossNum, int limit) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(majorId)) {
            params.put("majorIds", majorId);
        }
        params.put("p", crossNum + "");
        params.put("s", limit + "");
        HttpUtils.post()
                .url("https://api.collegeapp.example/api/2.0/university/universityByMajor.json")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // No more button after a failed request.
                        collegesButton.setVisibility(View.GONE);
                        if (!NetworkErrorHandler.handle(activity, e)) {
                            TipUtils.showToast(activity, activity.getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        parseResponse((ResultInfo) o, id);
                    }

                    public void parseResponse(ResultInfo response, int id) {
                        // Success needs status 1 and a non-null result, and the parsed object must
                        // carry a university list before the adapter is updated.
                        if (null != response && response.status == 1 && response.result != null) {
                            CollegeInfo collegeInfo = JSONObject.parseObject(response.result.toString(), CollegeInfo.class);
                            if (null != collegeInfo && null != collegeInfo.university) {
                                collegeAdapter.setColleges(collegeInfo.university);
                                collegeAdapter.notifyDataSetChanged();
                                if (collegeInfo.hasNext) {
                                    collegesButton.setVisibility(View.VISIBLE);
                                } else {
                                    collegesButton.setVisibility(View.GONE);
                                }
                            } else {
                                collegesButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (response != null && response.status == 0) {
                            }
                            // Any non-success response hides the button and leaves the adapter
                            // unchanged.
                            collegesButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs once the request finishes; the list gets an explicit height of item
                        // count times the item dimension plus 5px, for example 3 items at 60px
                        // give 185.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collegeList.getLayoutParams();
                        int itemCount = collegeAdapter.getCount();
                        if (itemCount > 0) {
                            noDataView.setVisibility(View.GONE);
                            layoutParams.height = (int) (itemCount * activity.getResources().getDimension(R.dimen.major_detail_college_item_height) + 5);

                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            // With no items the height stays at one row, and the no-data view is
                            // shown instead.
                            layoutParams.height = (int) (activity.getResources().getDimension(R.dimen.major_detail_college_item_height) + 5);
                        }
                    }

                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MajorDetailActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Only the colleges button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.colleges_btn:
                Intent intent = new Intent(activity, AllCollageByMajorActivity.class);
                intent.putExtra("majorIds", majorId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_major_college, null);
        collegesButton = rootView.findViewById(R.id.colleges_btn);
        collegesButton.setOnClickListener(this);
        noDataView = rootView.findViewById(R.id.no_data);
        collegeList = rootView.findViewById(R.id.major_college_list);
        collegeAdapter = new CollegeAdapter(getContext());
        collegeList.setAdapter(collegeAdapter);
        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, CollegeDetailActivity.class);
                CollegeItem collegeItem = (CollegeItem) collegeAdapter.getItem(position);
                // A row without an id only shows a toast, because the detail screen needs
                // collegeId.
                if (collegeItem != null && !TextUtils.isEmpty(collegeItem.id)) {
                    intent.putExtra("collegeId", collegeItem.id);
                    startActivity(intent);
                } else {
                    TipUtils.showToast(activity, getString(R.string.college_id_null));
                }
            }
        });

        // This fragment expects arguments to be set, as MajorDetailActivity's TabAdapter does.
        majorId = getArguments().getString("majorId");
        // The first page with 5 colleges; the full list is reached through the more button.
        loadColleges(majorId, 0, 5);
        return rootView;
    }
}
