/*
 * Shows three data entries, enrollment, college and major, and opens the matching activity when
 * one is tapped, using the host activity saved when the fragment attaches.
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

public class DataFragment extends Fragment implements View.OnClickListener {
    private Activity activity;

    /**
     * The cast requires the host context to be an Activity; the stored reference is used to build
     * each Intent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent, so layout params in the root of the layout are not applied
        // against a container.
        View v = inflater.inflate(R.layout.fragment_first_data, null);
        View enrollData = v.findViewById(R.id.enroll_data);
        View collegeData = v.findViewById(R.id.college_data);
        View majorData = v.findViewById(R.id.major_data);
        enrollData.setOnClickListener(this);
        collegeData.setOnClickListener(this);
        majorData.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each of the three bound ids opens its own screen; any other id does nothing.
        switch (v.getId()) {
            case R.id.enroll_data:
                startActivity(new Intent(activity, EnrollActivity.class));
                break;
            case R.id.college_data:
                startActivity(new Intent(activity, CollegeActivity.class));
                break;
            case R.id.major_data:
                startActivity(new Intent(activity, MajorActivity.class));
                break;
            default:
                break;
        }
    }
}
