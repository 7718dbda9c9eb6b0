/*
 * Builds the consult tab: it inflates the layout, sets the title and sizes the background image to
 * the screen width at a 720x1125 ratio. Its consult button opens VideoActivity. The host must be a
 * MainActivity, because onAttach casts the context to it.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.CommonUtils;

public class ConsultFragment extends Fragment {

	private MainActivity mainActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mainActivity = (MainActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_main_consult, null);
		
		
		TextView tipText = (TextView) rootView.findViewById(R.id.action_title);
		tipText.setText(R.string.main_title_consult);
		
		ImageView consultBg = (ImageView) rootView.findViewById(R.id.consult_bg);
		// keep the background's 720x1125 aspect ratio at screen width
		int height = (int) (CommonUtils.getScreenWidth() * 1125.0F / 720.0F);
		
		ViewGroup.LayoutParams layParams = consultBg.getLayoutParams();
		// For example, a 1080 px wide screen gives 1080 × 1125 / 720 = 1687.5, truncated to 1687
		// px. The existing LayoutParams object is changed in place before the view is returned.
		layParams.height = height;
		
		TextView consult = (TextView) rootView.findViewById(R.id.consult);
		consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, VideoActivity.class);
				startActivity(intent);
			}
		});
		
		return rootView;
	}

}
