/*
 * Builds the about page from its layout and writes the current version name, taken from
 * CommonUtils.getVersionName for the host activity, into the version text.
 */
package com.mivivel.wish.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.CommonUtils;

/**
 * 关于志愿：应用名、当前版本和简介。
 */
public class AboutWishFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_about_wish, container, false);
        TextView versionText = (TextView) view.findViewById(R.id.tv_version);
        versionText.setText(String.format("当前版本: %s", CommonUtils.getVersionName(getActivity())));
        return view;
    }
}
