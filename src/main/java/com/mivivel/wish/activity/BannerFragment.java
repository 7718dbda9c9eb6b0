/*
 * Shows one full-size banner image chosen from the position argument, with positions 1 to 4 mapped
 * to the four banners.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivivel.wish.R;

public class BannerFragment extends Fragment {

	private ImageView bg_banner;
	private int position = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first_banner, null);
		// Arguments must be set by whoever creates the fragment. A missing position reads as 0
		// and, like any value outside 1 to 4, falls back to the first banner.
		position = getArguments().getInt("position", 0);
		bg_banner = (ImageView) view.findViewById(R.id.banner_bg);
		if (position == 1) {
			bg_banner.setImageResource(R.drawable.main_banner1);
		} else if (position == 2) {
			bg_banner.setImageResource(R.drawable.main_banner2);
		} else if (position == 3) {
			bg_banner.setImageResource(R.drawable.main_banner3);
		} else if (position == 4) {
			bg_banner.setImageResource(R.drawable.main_banner4);
		} else {
			bg_banner.setImageResource(R.drawable.main_banner1);
		}
		return view;
	}
}
