/*
 * Menu fragment with three entries; each one opens its own activity: the application audit, the
 * application advice, or the guarantee screen.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivel.wish.R;

/**
 *@desc 填报核查
 */
public class VerifyFragment extends Fragment implements View.OnClickListener {


	/**
	 * Host activity stored in onAttach and used as the Intent context for every click.
	 */
	private Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host context to be an Activity; any other Context throws
		// ClassCastException here.
		activity = (Activity) context;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout params from the XML are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_first_verify, null);
        // wish_data 志愿填报
        View wishData = view.findViewById(R.id.wish_data);
        wishData.setOnClickListener(this);

        // advice_data 报考建议
        View adviceData = view.findViewById(R.id.advice_data);
        adviceData.setOnClickListener(this);

        // proguard_data 高考保障
        View proguardData = view.findViewById(R.id.proguard_data);
        proguardData.setOnClickListener(this);
        return view;
    }

	@Override
	public void onClick(View v) {
		// Each of the three ids maps to one activity, and no extras are passed.
		switch (v.getId()) {
			case R.id.wish_data:
				startActivity(new Intent(activity,AuditingActivity.class));
				break;
			case R.id.advice_data:
				startActivity(new Intent(activity,BaoKaoAdviceActivity.class));
				break;
			case R.id.proguard_data:
				startActivity(new Intent(activity,BaoZhangActivity.class));
				break;
		}
	}
}
