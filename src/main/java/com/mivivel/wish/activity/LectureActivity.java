/*
 * Hosts two fragments in one container, switches between them with a two-option segmented control,
 * and has a back button in the title bar. initViews wires the clicks and preselects the first
 * option. initFragments then reuses any fragments the FragmentManager already holds under their
 * tags, or adds both, and shows the first. After that, each change of option calls showTab, which
 * hides every existing fragment and then shows or lazily adds the chosen one in the same
 * transaction.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mivivel.library.SegmentedGroup;
import com.mivivel.wish.R;
import com.mivivel.wish.fragment.AboutWishFragment;
import com.mivivel.wish.fragment.FamousTeacherFragment;

public class LectureActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView backAction;

    private SegmentedGroup segmentedGroup;

    /**
     * Each stays null until it is found by tag or created; showTab and hideTabs check for null, so
     * either may be missing.
     */
    private FamousTeacherFragment teacherFragment;
    private AboutWishFragment aboutFragment;

    private ImageView leftAction;

    private ImageView rightAction;

    /**
     * 初始化标题栏按钮和选项卡
     */
    private void initViews() {

        leftAction = (ImageView) findViewById(R.id.img_action_left);
        leftAction.setOnClickListener(this);
        rightAction = (ImageView) findViewById(R.id.img_action_right);
        rightAction.setOnClickListener(this);

        backAction = (ImageView) findViewById(R.id.action_back);
        backAction.setOnClickListener(this);

        // 注册选项卡切换事件监听
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_tab_group);
        // Checked before the listener is attached, so this initial selection does not call showTab
        // before initFragments has run.
        segmentedGroup.check(R.id.segmented_tab1);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 显示指定选项卡
     *
     * @param index
     */
    private void showTab(int index) {
        // Hiding first and then showing the target in the same transaction leaves only the chosen
        // fragment visible after commit. An index other than 1 or 2 matches no case, so its
        // transaction is never committed.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏其它选项卡
        hideTabs(transaction);
        // A tab's fragment is created and added under its tag only on first use; later switches
        // just show the kept instance.
        switch (index) {
            case 1:
                // 初次使用时，初始化
                if (teacherFragment != null) {
                    transaction.show(teacherFragment);
                } else {
                    teacherFragment = new FamousTeacherFragment();
                    transaction.add(R.id.container, teacherFragment, "famousTeacherFragment");
                }
                transaction.commit();
                break;
            case 2:
                // 初次使用时，初始化
                if (aboutFragment != null) {
                    transaction.show(aboutFragment);
                } else {
                    aboutFragment = new AboutWishFragment();
                    transaction.add(R.id.container, aboutFragment, "aboutWishFragment");
                }
                transaction.commit();
                break;
        }
    }

    /**
     * 隐藏所有选项卡
     *
     * @param transaction
     */
    private void hideTabs(FragmentTransaction transaction) {

        // Only fragments that exist are hidden, so this works before either tab has been opened.
        if (aboutFragment != null) {
            transaction.hide(aboutFragment);
        }
        if (teacherFragment != null) {
            transaction.hide(teacherFragment);
        }
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager may already hold the fragments
        // under these tags. Reusing them avoids adding duplicates to the container.
        aboutFragment = (AboutWishFragment) fm.findFragmentByTag("aboutWishFragment");
        teacherFragment = (FamousTeacherFragment) fm.findFragmentByTag("famousTeacherFragment");

        // Both fragments are added in one transaction only when neither was found. If just one was
        // found, showTab creates the other when its tab is first chosen.
        if (aboutFragment == null && teacherFragment == null) {
            aboutFragment = new AboutWishFragment();
            teacherFragment = new FamousTeacherFragment();

            // 一次性添加两个fragment，然后显示第一个
            fm.beginTransaction()
                    .add(R.id.container, teacherFragment, "famousTeacherFragment")
                    .add(R.id.container, aboutFragment, "aboutWishFragment")
                    .commit();
        }
        // Shows the first tab so the content matches the option preselected in initViews.
        showTab(1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each option id to its tab index; other ids are ignored.
        switch (checkedId) {
            case R.id.segmented_tab1:
                showTab(1);
                break;
            case R.id.segmented_tab2:
                showTab(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts here, by closing the screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_class);

        // The views must be found before initFragments, whose showTab relies on the layout's
        // container already being set.
        initViews();

        initFragments();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
