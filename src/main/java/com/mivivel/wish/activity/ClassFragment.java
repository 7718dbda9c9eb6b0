/*
 * Hosts two pages, PlayFragment and LectureFragment, in one container and switches between them
 * with a segmented control. onCreateView inflates the layout and sets up the segmented group with
 * the first tab checked. It then creates or recovers the two pages and shows the first one.
 * onCheckedChanged maps the two tab ids to showTab positions 1 and 2, and showTab hides both pages
 * and shows the chosen one in a single transaction.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mivivel.library.SegmentedGroup;
import com.mivivel.wish.R;

/**
 * 课程列表
 *
 */
public class ClassFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Found by the tag playFragment or created in initFragments; showTab shows and hides this same
     * instance.
     */
    private PlayFragment playFragment;
    private LectureFragment lectureFragment;

    private ImageView leftImage;
    private ImageView rightImage;

    private SegmentedGroup segmentedGroup;

    public ClassFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_class, null);

        // initViews checks tab 1 before attaching the listener, so that check does not call
        // showTab; initFragments then shows position 1 itself.
        initViews(view);
        initFragments();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFragments() {
        // Looking up by tag first reuses pages the fragment manager already holds, such as after
        // recreation, instead of adding a second copy.
        playFragment = (PlayFragment) getFragmentManager().findFragmentByTag("playFragment");
        lectureFragment = (LectureFragment) getFragmentManager().findFragmentByTag("lectureFragment");

        // Pages not already in the manager go into the same container in one transaction.
        // showTab then hides whichever page is not selected.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (playFragment == null) {
            playFragment = new PlayFragment();
            ft.add(R.id.container, playFragment, "playFragment");
        }
        if (lectureFragment == null) {
            lectureFragment = new LectureFragment();
            ft.add(R.id.container, lectureFragment, "lectureFragment");
        }
        ft.commit();

        // Shows the play page to match the tab1 check made in initViews.
        showTab(1);
    }

    /**
     * Position 1 is the play page and 2 the lecture page; any other value falls through the switch
     * without a commit, so nothing changes.
     */
    private void showTab(int position) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 1:
                if (playFragment != null) {
                    ft.show(playFragment);
                } else {
                    // If the field is null, the page is created again and added under the same tag
                    // that initFragments looks up.
                    playFragment = new PlayFragment();
                    ft.add(R.id.container, playFragment, "playFragment");
                }
                ft.commit();

                break;
            case 2:
                if (lectureFragment != null) {
                    ft.show(lectureFragment);
                } else {
                    lectureFragment = new LectureFragment();
                    ft.add(R.id.container, lectureFragment, "lectureFragment");
                }
                ft.commit();

                break;
        }
    }

    /**
     * Hides every page that exists, so the show that follows in showTab leaves exactly one
     * visible.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (lectureFragment != null) {
            ft.hide(lectureFragment);

        }
        if (playFragment != null) {
            ft.hide(playFragment);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_action_left:

                break;
            case R.id.img_action_right:

                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        leftImage = (ImageView) view.findViewById(R.id.img_action_left);
        leftImage.setOnClickListener(this);
        rightImage = (ImageView) view.findViewById(R.id.img_action_right);
        rightImage.setOnClickListener(this);

        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented_tab_group);
        segmentedGroup.check(R.id.segmented_tab1);

        segmentedGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two tab ids switch pages; any other checked id is ignored.
        switch (checkedId) {
            case R.id.segmented_tab1:
                showTab(1);
                break;
            case R.id.segmented_tab2:
                showTab(2);
                break;
        }
    }

}
