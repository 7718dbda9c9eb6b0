/*
 * Provides a college search screen that opens on a list of hot recommended keywords loaded from
 * the server. Tapping a keyword, or submitting text with the keyboard search action, fills the
 * query and requests page 0. Results appear in a paging XListView, and load-more asks for
 * currentPage with the stored searchKeyword. These two fields are the state shared between new
 * searches and paging. Clearing the text brings back the cached recommendations, or reloads them
 * if none are cached. Tapping a result opens CollegeDetailActivity with the college id as the
 * "collegeId" extra.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegeListAdapter;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeInfo;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.model.RecommendHotInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CollegeSearchActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener {

	private Button cancelButton;

	private ImageView clearButton;

	private EditText searchEdit;

	/**
	 * Result list: pull-to-refresh is turned off in onCreate, and pull-to-load is switched on or
	 * off by each search response.
	 */
	private XListView collegeList;

	private LinearLayout noDataView;

	private CollegeListAdapter collegeAdapter;

	private RecommendAdapter recommendAdapter;

	private ListView recommendList;

	private RelativeLayout recommendHeader;

	/**
	 * Next page to request. It is reset to 0 for a new search and set to page + 1 after a
	 * non-empty page. For example, page 0 returning 20 rows sets it to 1, so load-more then asks
	 * for page 1.
	 */
	private volatile int currentPage;

	/**
	 * The last non-empty keyword sent, which onLoadMore reuses so paging stays on the same query.
	 */
	private volatile String searchKeyword;

	/**
	 * The recommendation list from the last successful hot-keyword load. It lets clearing the
	 * query show the recommendations again without a new request.
	 */
	private List<String> recommendItems;

	/**
	 * Posts form parameters "p" (page), "s" (page size) and "name" (keyword). An empty keyword
	 * sends nothing and leaves searchKeyword, the list and the loading state untouched.
	 */
	private void searchColleges(final int page, int pageSize, String keyword) {

		final String sn = WishPreferences.getSn();
		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("p", String.valueOf(page));
			params.put("s", String.valueOf(pageSize));

			LogConfig.parseCode("===========serachKey==" + keyword);

			if (!TextUtils.isEmpty(keyword)) {
				params.put("name", keyword);
				// The keyword is stored before the request, so a load-more triggered later pages
				// the same query.
				searchKeyword = keyword;

				PostFormBuilder builder = HttpUtils
						.post()
						.url("https://api.collegeguide.example/api/2.0/university/universityByName.json")
						.addHeader("Content-Type",
								"application/x-www-form-urlencoded")
						.addHeader("sn", sn)
						.addHeader("custom-agent", AppInfo.getAppInfoJson());

				builder.params(params).build().execute(new JsonCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						if (!NetworkErrorHandler.handle(CollegeSearchActivity.this,
								e)) {
							TipUtils.showToast(CollegeSearchActivity.this,
									getString(R.string.other_error));
						}
					}

					public void handleResponse(ResultInfo info, int id) {
						// This endpoint counts status 1 with a non-null result as success.
						if (info != null && info.status == 1 && info.result != null) {

							CollegeInfo collegeInfo = JSONObject
									.parseObject(info.result.toString(),
											CollegeInfo.class);
							if (collegeInfo != null
									&& collegeInfo.university != null
									&& collegeInfo.university.size() > 0) {

								collegeList.setVisibility(View.VISIBLE);
								recommendList.setVisibility(View.GONE);

								// Page 0 replaces the adapter contents and jumps to the first row,
								// while later pages are appended below the rows already shown.
								currentPage = (page + 1);
								if (page == 0) {
									collegeAdapter
											.setColleges(collegeInfo.university);
									collegeAdapter.notifyDataSetChanged();

									collegeList.setSelection(0);
								} else {
									collegeAdapter
											.addColleges(collegeInfo.university);
									collegeAdapter.notifyDataSetChanged();
								}

								// a full page with more data on the server allows loading the next one
								if (collegeInfo.hasNext
										&& collegeInfo.university.size() >= 20) {
									collegeList.setPullLoadEnable(true);
								} else {
									collegeList.setPullLoadEnable(false);
								}
							} else {
								// An empty page stops paging. Only page 0 clears the list, so an
								// empty later page keeps the rows already loaded.
								collegeList.setPullLoadEnable(false);
								if (page == 0) {
									collegeAdapter.setColleges(null);
									collegeAdapter.notifyDataSetChanged();
								}
							}
						} else {
							collegeList.setPullLoadEnable(false);
							if (page == 0) {
								collegeAdapter.setColleges(null);
								collegeAdapter.notifyDataSetChanged();
							}

							// A status of 0 with a message shows that message as a toast; other
							// failures show nothing here.
							if (info != null && info.status == 0) {
								if (!TextUtils.isEmpty(info.msg)) {
									TipUtils.showToast(
											CollegeSearchActivity.this,
											info.msg);
								}
							}
						}
					}

					@Override
					public void onResponse(Object response, int id) {
						handleResponse((ResultInfo) response, id);
					}

					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						showLoading();
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);

						hideLoading();

						// The no-data view depends only on the adapter count after the request, so
						// it also appears after a failed first page. The list's refresh and
						// load-more indicators are stopped as well.
						if (collegeAdapter.getCount() == 0) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.GONE);
						}

						collegeList.stopRefresh();
						collegeList.stopLoadMore();

					}

				});
			}
		}
	}

	/**
	 * Posts with no parameters. A non-empty list is cached, shown and replaces the result list;
	 * any other outcome hides both lists.
	 */
	private void loadRecommendHot() {

		final String sn = WishPreferences.getSn();

		if (TextUtils.isEmpty(sn)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();

			PostFormBuilder builder = HttpUtils
					.post()
					.url("https://api.collegeguide.example/api/2.0/admission/hot/university/index.json")
					.addHeader("Content-Type",
                            "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());

			builder.params(params).build().execute(new JsonCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
				}

				public void handleResponse(ResultInfo info, int id) {
					if (info != null && info.status == 1 && info.result != null) {

						RecommendHotInfo recommendHotInfo = JSONObject
								.parseObject(info.result.toString(),
										RecommendHotInfo.class);
						if (recommendHotInfo != null
								&& recommendHotInfo.list != null
								&& recommendHotInfo.list.size() > 0) {

							recommendItems = recommendHotInfo.list;
							collegeList.setVisibility(View.GONE);
							recommendAdapter
									.setItems(recommendHotInfo.list);
							recommendList.setVisibility(View.VISIBLE);
							recommendAdapter.notifyDataSetChanged();

						} else {
							collegeList.setVisibility(View.GONE);
							recommendList.setVisibility(View.GONE);
						}
					} else {
						collegeList.setVisibility(View.GONE);
						recommendList.setVisibility(View.GONE);

						if (info != null && info.status == 0) {
							if (!TextUtils.isEmpty(info.msg)) {
								TipUtils.showToast(CollegeSearchActivity.this,
										info.msg);
							}

							// the session is no longer valid
							if (info.code == 10001) {
								Intent intent = new Intent(
										CollegeSearchActivity.this,
										LoginActivity.class);
								startActivity(intent);

								finish();
							}
						}
					}
				}

				@Override
				public void onResponse(Object response, int id) {
					handleResponse((ResultInfo) response, id);
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
				}
			});
		}
	}

	/**
	 * This is left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page size 20 matches the 20-row threshold that decides whether pull-to-load stays
		// enabled.
		searchColleges(currentPage, 20, searchKeyword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		case R.id.search_clear:
			// Clearing the text fires the TextWatcher, which hides the no-data view and switches
			// back to the recommendations.
			searchEdit.setText("");
			noDataView.setVisibility(View.GONE);
			clearButton.setVisibility(View.INVISIBLE);

			showSoftKeyBoard(searchEdit);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_college_search);

		cancelButton = (Button) findViewById(R.id.search_cancel);
		cancelButton.setOnClickListener(this);

		clearButton = (ImageView) findViewById(R.id.search_clear);
		clearButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		collegeList = (XListView) findViewById(R.id.college_list);
		noDataView = (LinearLayout) findViewById(R.id.no_data);
		recommendList = (ListView) findViewById(R.id.college_recommend_list);

		// The header is inflated without a parent and made non-clickable. Because it occupies
		// position 0 of the recommendation list, item positions are offset by the header count.
		recommendHeader = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.enroll_header_recommend, null);
		recommendAdapter = new RecommendAdapter(this);
		recommendHeader.setClickable(false);

		recommendList.addHeaderView(recommendHeader);
		recommendList.setAdapter(recommendAdapter);

		collegeAdapter = new CollegeListAdapter(this);
		collegeList.setAdapter(collegeAdapter);
		collegeList.setXListViewListener(this);
		collegeList.setPullRefreshEnable(false);
		collegeList.setPullLoadEnable(false);
		collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header views, so they are shifted before indexing the
				// adapter. For example, with one header, position 3 maps to adapter item 2, and a
				// tap on the header gives a negative index and is ignored.
				int headerCount = collegeList.getHeaderViewsCount();
				if ((position - headerCount) >= 0) {
					CollegeItem item = (CollegeItem) collegeAdapter
							.getItem(position - headerCount);
					if (item != null) {
						Intent intent = new Intent(CollegeSearchActivity.this,
								CollegeDetailActivity.class);
						intent.putExtra("collegeId", item.id);
						startActivity(intent);
					}
				}
			}
		});

		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerCount = recommendList.getHeaderViewsCount();
				if ((position - headerCount) >= 0) {
					String keyword = recommendAdapter
							.getRecommendName(position
									- headerCount);
					// Setting the text fires the TextWatcher with non-empty text, which only shows
					// the clear button, and then the search starts from page 0.
					searchEdit.setText(keyword);
					// Places the cursor at the end of the inserted keyword.
					searchEdit.setSelection(keyword.length());

					currentPage = 0;
					searchColleges(currentPage, 20, keyword);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a query, and only for non-empty text. Returning
				// true consumes every editor action.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					CharSequence key = searchEdit.getText();
					if (!TextUtils.isEmpty(key)) {

						hideKeyboard();

						searchKeyword = key.toString();
						currentPage = 0;
						searchColleges(currentPage, 20,
								searchKeyword);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					noDataView.setVisibility(View.GONE);

					// an empty query shows the hot recommendations again
					if (recommendItems != null && recommendItems.size() > 0) {
						collegeList.setVisibility(View.GONE);
						recommendList.setVisibility(View.VISIBLE);

						recommendAdapter.setItems(recommendItems);
						recommendAdapter.notifyDataSetChanged();
					} else {
						loadRecommendHot();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts with the recommendations visible and the result list hidden until a search
		// returns rows.
		currentPage = 0;

		collegeList.setVisibility(View.GONE);
		recommendList.setVisibility(View.VISIBLE);

		loadRecommendHot();
	}
}
