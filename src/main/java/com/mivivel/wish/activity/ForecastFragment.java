/*
 * Shows a forecast panel with three tappable entries. Each tap starts a screen, using the host
 * activity saved in onAttach as the intent context: college probability, major probability or
 * evaluation. Nothing is logged or fetched.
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

public class ForecastFragment extends Fragment implements View.OnClickListener {
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity host works here; the field is only used to build intents.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_forecast, null);
        view.findViewById(R.id.college_data).setOnClickListener(this);
        view.findViewById(R.id.major_data).setOnClickListener(this);
        view.findViewById(R.id.test_data).setOnClickListener(this);

        return view;
    }
    
    @Override
    public void onClick(View view) {
        // Only these three views are given this listener, so each tap matches exactly one case.
        switch (view.getId()) {
            case R.id.college_data:
                startActivity(new Intent(activity, CollegeProbabilityActivity.class));
                break;
            case R.id.major_data:
                startActivity(new Intent(activity, MajorProbabilityActivity.class));
                break;
            case R.id.test_data:
                startActivity(new Intent(activity, EvaluateActivity.class));
                break;
        }
    }
}
