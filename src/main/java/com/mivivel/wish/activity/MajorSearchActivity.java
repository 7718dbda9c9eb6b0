/*
 * Shows a two-page search screen in which a ViewPager, bound to a sliding tab strip, holds two
 * MajorSearchBenKeFragment instances, one created with diploma argument 1 and one with 2. Pressing
 * the keyboard search action copies the text into keyword and calls search on both fragments, so
 * both pages run the same query. The two fragment fields are shared between the editor listener
 * and TabAdapter. TabAdapter fills them either in getItem or, for pages the FragmentManager
 * restores, in instantiateItem. The cancel and clear views are handled in onClick.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.slidetab.PagerSlidingTab;
import com.mivivel.wish.R;

/**
 * 专业搜索
 */
public class MajorSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText searchEdit;
    private Button searchCancelButton;
    private ImageView searchClearButton;
    /**
     * Each field holds the page for its diploma value, or null until TabAdapter or the search
     * handler creates it.
     */
    private MajorSearchBenKeFragment diploma1Fragment, diploma2Fragment;

    private PagerSlidingTab tabs;
    private ViewPager viewPager;

    /**
     * The last submitted query. The delayed runnables read this field only when they run, so they
     * search whatever keyword is current at that moment.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_search);

        searchCancelButton = (Button) findViewById(R.id.search_cancel);
        searchCancelButton.setOnClickListener(this);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // Page 0 is selected without a scroll animation, and tab animation is turned off before
        // the strip is bound to the pager.
        viewPager.setCurrentItem(0, false);
        tabs.setViewPagerAnim(false);
        tabs.setViewPager(viewPager);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only IME_ACTION_SEARCH with non-empty text starts a query. Returning true
                // consumes every editor action, including those not handled here.
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        CharSequence charSequence = searchEdit.getText();
                        if (!TextUtils.isEmpty(charSequence)) {
                            hideKeyboard();
                            keyword = charSequence.toString();
                            // If the page does not exist yet, it is created with the same diploma
                            // argument TabAdapter would use, and the search is posted to run 500
                            // ms later on the edit view's queue. An existing page searches at
                            // once.
                            if (diploma1Fragment == null) {
                                diploma1Fragment = new MajorSearchBenKeFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("diploma", 1);
                                diploma1Fragment.setArguments(bundle);
                                searchEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        diploma1Fragment.search(keyword);
                                    }
                                }, 500);
                            } else {
                                diploma1Fragment.search(keyword);
                            }

                            // The same pattern for diploma 2 makes both tabs receive the same
                            // keyword.
                            if (diploma2Fragment == null) {
                                diploma2Fragment = new MajorSearchBenKeFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("diploma", 2);
                                diploma2Fragment.setArguments(bundle);
                                searchEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        diploma2Fragment.search(keyword);
                                    }
                                }, 500);
                            } else {
                                diploma2Fragment.search(keyword);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // 输入框非空时显示清除按钮
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while it is
                // hidden.
                if (!TextUtils.isEmpty(s)) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // Cancel closes the whole search screen.
                finish();
                break;
            case R.id.search_clear:
                // Setting empty text also fires onTextChanged. After clearing, the keyboard is
                // reopened on the field so the user can type a new query at once.
                searchEdit.setText("");
                searchClearButton.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(searchEdit);
                break;
        }
    }

    /**
     * The page count equals the length of the major_tabs string array, but getItem builds
     * fragments only for positions 0 and 1 and returns null for any other position.
     */
    class TabAdapter extends FragmentPagerAdapter {

        private String[] titles;

        public TabAdapter(FragmentManager fm) {
            super(fm);
            titles = getResources().getStringArray(R.array.major_tabs);
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Both cases reuse a fragment already stored in the activity field, so a page created
            // early by the search handler is the one the pager receives.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (diploma1Fragment == null) {
                        diploma1Fragment = new MajorSearchBenKeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("diploma", 1);
                        diploma1Fragment.setArguments(bundle);
                    }
                    fragment = diploma1Fragment;
                    break;
                case 1:
                    if (diploma2Fragment == null) {
                        diploma2Fragment = new MajorSearchBenKeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("diploma", 2);
                        diploma2Fragment.setArguments(bundle);
                    }
                    fragment = diploma2Fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so keep the instances the pager actually shows.
            Object item = super.instantiateItem(container, position);
            // The casts assume each page at positions 0 and 1 is a MajorSearchBenKeFragment.
            // Overwriting the fields keeps later search calls aimed at the visible pages.
            if (position == 0) {
                diploma1Fragment = (MajorSearchBenKeFragment) item;
            } else if (position == 1) {
                diploma2Fragment = (MajorSearchBenKeFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed directly, so position must stay below the array length.
            return titles == null ? null : titles[position];
        }
    }
}
