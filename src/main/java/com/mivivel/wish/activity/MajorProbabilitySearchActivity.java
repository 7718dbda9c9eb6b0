/*
 * Lets the user find a major by name and returns the chosen one to the calling screen. While the
 * search box is empty, a hot-major list fetched from the server is shown. Typing or pressing the
 * search key sends an autocomplete request and swaps in the result list, so only one of the two
 * lists is visible at a time. The text listeners and the network callbacks share the keyword and
 * requesting fields, which gate searches and chain them. Picking a result finishes with result
 * code 1000 and the major's key and name as extras.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorProbabilityAdapter;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorProbablityInfo;
import com.mivivel.wish.model.MajorProbablityItem;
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

public class MajorProbabilitySearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText searchEdit;
	private ImageView clearButton;
	private XListView resultList;
	private LinearLayout noDataView;
	private MajorProbabilityAdapter searchAdapter;
	private ListView recommendList;
	private RecommendAdapter recommendAdapter;
	private RelativeLayout recommendHeader;
	/**
	 * Latest keyword, written by the editor listeners and by searchMajors.
	 */
	private volatile String keyword;
	/**
	 * Set when searchMajors starts a request and read by every later call to decide whether to
	 * drop it.
	 */
	private volatile boolean requesting = false;
	/**
	 * Hot-major names from the last successful loadHotMajors. Clearing the text reuses them; when
	 * they are null or empty, clearing fetches them again.
	 */
	private List<String> recommendData;
	/**
	 * 项目Id，大于0时随搜索请求一起发送
	 */
	private int projectId;

	/**
	 * Clear calls setText(""), which fires onTextChanged with empty text and so brings back the
	 * hot list first. The lines after it then empty the results, turn off pull-to-load and reopen
	 * the keyboard.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.search_clear:
			searchEdit.setText("");
			noDataView.setVisibility(View.GONE);
			clearButton.setVisibility(View.INVISIBLE);
			searchAdapter.setItems(null);
			searchAdapter.notifyDataSetChanged();
			resultList.setPullLoadEnable(false);
			showSoftKeyBoard(searchEdit);
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.activity_major_probability_search);
		findViewById(R.id.action_back).setOnClickListener(this);
		clearButton = (ImageView)findViewById(R.id.search_clear);
		clearButton.setOnClickListener(this);
		searchEdit = (EditText)findViewById(R.id.search_edit);
		resultList = (XListView)findViewById(R.id.college_list);
		noDataView = (LinearLayout)findViewById(R.id.no_data);
		recommendList = (ListView)findViewById(R.id.major_recommend_list);
		// The header sits above the hot list as row 0, so every item position in that list is
		// offset by one.
		recommendHeader = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.enroll_header_recommend, null);
		recommendAdapter = new RecommendAdapter(this);
		recommendList.addHeaderView(recommendHeader);
		recommendList.setAdapter(recommendAdapter);

		// Defaults to 0 when the caller passes no extra, and then searchMajors sends no projectId.
		projectId = getIntent().getIntExtra("projectId", 0);
		
		searchAdapter = new MajorProbabilityAdapter(this);
		resultList.setAdapter(searchAdapter);
		// XListView's pull-to-refresh and pull-to-load start off here, and the clear button turns
		// pull-to-load off again.
		resultList.setPullRefreshEnable(false);
		resultList.setPullLoadEnable(false);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getHeaderViewsCount is never negative, so type is 0 for every click here. The
				// adapter index is the position minus the headers: with one header, position 1
				// maps to item 0.
				int headerSize = resultList.getHeaderViewsCount();
				int type = headerSize >= 0 ? 0: -1;
				switch (type) {
				case 0:
					MajorProbablityItem mj = (MajorProbablityItem) searchAdapter.getItem(position - headerSize);
					if(mj != null) {
						returnSelectedMajor(mj);
					}
					break;
				default:
					break;
				}
			}
		});
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int headerSize = recommendList.getHeaderViewsCount();
				// Subtracting the header count skips the header row. With one header, position 0
				// (the header) gives -1 and is ignored, and position 3 gives item 2.
				int index = position - headerSize;
				int type = index >= 0 ? 1: -1;
				switch (type) {
				case 1:
					String name = recommendAdapter.getRecommendName(index);
					// setText fires onTextChanged, which already calls searchMajors with the same
					// name. The direct call below then returns early while that request is in
					// flight. The selection puts the cursor after the text.
					searchEdit.setText(name);
					searchEdit.setSelection(name.length());
					searchMajors(name);
					break;
				default:
					break;
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Only the search action starts a search. Returning true consumes every editor
				// action, including the others.
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					Editable editable = searchEdit.getText();
					if (!TextUtils.isEmpty(editable)) {
						hideKeyboard();
						keyword = editable.toString();
						searchMajors(keyword);
					}
				}
				return true;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Every non-empty change searches at once, keystroke by keystroke. Only the
				// requesting guard in searchMajors limits how many requests run.
				if (!TextUtils.isEmpty(charSequence)) {
					keyword = charSequence.toString();
					searchMajors(keyword);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					// Empty text goes back to the hot list. Cached names are shown directly;
					// without them, loadHotMajors fetches the names and switches the lists when
					// the request succeeds.
					clearButton.setVisibility(View.INVISIBLE);
					noDataView.setVisibility(View.GONE);
					if(recommendData == null || recommendData.size() <= 0) {
						loadHotMajors();
						return;
					}
					resultList.setVisibility(View.GONE);
					recommendList.setVisibility(View.VISIBLE);
					recommendAdapter.setItems(recommendData);
					recommendAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// The screen opens on the hot list while the first hot-major request runs.
		resultList.setVisibility(View.GONE);
		recommendList.setVisibility(View.VISIBLE);
		loadHotMajors();
	}

	/**
	 * 请求热门专业，并显示在推荐列表中
	 */
	private void loadHotMajors() {
		// An empty session token opens the login screen and closes this one, with no request sent.
		String sn = WishPreferences.getSn();
		if(TextUtils.isEmpty(sn)){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			Map<String,String> params = new HashMap<String,String>();
			// The same type value 5 is sent with both the hot-major and the autocomplete requests.
			params.put("type", String.valueOf(5));
			PostFormBuilder pfb = HttpUtils.post().url("https://api.admission-service.example/api/2.0/admission/hot/major/index.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson());
			pfb.params(params).build().execute(new JsonCallback() {
				public void handleResult(ResultInfo resultInfo,int id) {
					// Only status 1 with a non-empty list caches the names and shows them. A
					// successful response with an empty list leaves the screen as it was.
					if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
						RecommendHotInfo data = JSONObject.parseObject(resultInfo.result.toString(),RecommendHotInfo.class);
						if(data != null && data.list != null && data.list.size() > 0){
							recommendData = data.list;
							resultList.setVisibility(View.GONE);
							noDataView.setVisibility(View.GONE);
							recommendList.setVisibility(View.VISIBLE);
							recommendAdapter.setItems(data.list);
							recommendAdapter.notifyDataSetChanged();
						}
					} else {
						// Any other response shows the no-data view, with a toast of the server
						// message only for status 0. Network errors go to the empty onError, so
						// nothing changes on screen.
						if(resultInfo != null && resultInfo.status == 0 && !TextUtils.isEmpty(resultInfo.msg)) TipUtils.showToast(MajorProbabilitySearchActivity.this, resultInfo.msg);
						noDataView.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {}

				@Override
				public void onResponse(Object response, int id) {
					ResultInfo resultInfo = (ResultInfo) response;
					handleResult(resultInfo,id);
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
				}
			});
		}
	}
	
	/**
	 * 返回选择的专业Id和名称
	 */
	private void returnSelectedMajor(MajorProbablityItem mj) {
		// The caller receives result code 1000. The extras are set only for a non-null item.
		Intent data = new Intent();
		if(mj != null) {
			data.putExtra("majorKey", mj.key);
			data.putExtra("majorName", mj.value);
		}
		setResult(1000, data);
		finish();
	}
	
	/**
	 * 根据keyword在网络搜索专业，结果以推荐覆盖列表模式显示
	 * @param keyword 专业名称模糊字符串
	 */
	private void searchMajors(String keyword) {
		// Only one search runs at a time. Calls made while a request is in flight are dropped, and
		// onAfter searches the current text again if it differs from the finished keyword. The
		// flag is cleared in onAfter.
		if(requesting) return;
		requesting = true;
		String sn = WishPreferences.getSn();
		if(TextUtils.isEmpty(sn)){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			Map<String,String> params = new HashMap<String,String>();
			if(TextUtils.isEmpty(keyword)) return;
			params.put("keyword", keyword);
			this.keyword = keyword;
			// Captured as a final local so onAfter can compare it with the text that is in the box
			// when the request finishes.
			final String searchedKeyword = keyword;
			params.put("type", String.valueOf(5));
			// A projectId of 0 or below is left out of the request.
			if(projectId > 0) params.put("projectId", String.valueOf(projectId));
			PostFormBuilder pfb = HttpUtils.post().url("https://api.admission-service.example/api/2.0/admission/suggestion/autocomplete/major.json")
					.addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
					.addHeader("custom-agent", AppInfo.getAppInfoJson());
			pfb.params(params).build().execute(new JsonCallback() {
				public void handleResult(ResultInfo resultInfo,int id) {
					LogConfig.parseCode("========major probability majorList=" + (resultInfo != null ? resultInfo.result : null));
					if (resultInfo != null && resultInfo.status == 1) {
						if (resultInfo.result != null) {
							MajorProbablityInfo data = JSONObject.parseObject(resultInfo.result.toString(),MajorProbablityInfo.class);
							// Results are replaced by every parsed response. An empty list clears
							// the previous items.
							if(data != null){
								// A parsed response switches to the result list even when its list
								// is empty.
								resultList.setVisibility(View.VISIBLE);
								recommendList.setVisibility(View.GONE);
								searchAdapter.setItems(data.list);
								searchAdapter.notifyDataSetChanged();
							}
						}
					} else if(resultInfo != null && resultInfo.status == 0){
						// Status 0 only shows the server message as a toast and leaves the current
						// results in place.
						if(!TextUtils.isEmpty(resultInfo.msg)) TipUtils.showToast(MajorProbabilitySearchActivity.this, resultInfo.msg);
					}
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					// NetworkErrorHandler is tried first. The generic error toast appears only
					// when it returns false.
					if (!NetworkErrorHandler.handle(MajorProbabilitySearchActivity.this, e))
						TipUtils.showToast(MajorProbabilitySearchActivity.this, getString(R.string.other_error));
				}

				@Override
				public void onResponse(Object response, int id) {
					ResultInfo resultInfo = (ResultInfo) response;
					handleResult(resultInfo,id);
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
					// onAfter runs after both success and error. The no-data view depends on what
					// the adapter still holds, so an empty response shows the no-data view.
					if(searchAdapter.getCount() == 0){
						noDataView.setVisibility(View.VISIBLE);
					}else{
						noDataView.setVisibility(View.GONE);
					}
					requesting = false;
					// Chains the searches: typing 'a' starts a request, and 'ab' and 'abc' are
					// dropped. When 'a' finishes, the text is 'abc', so one more search runs. When
					// that one finishes, the text equals searchedKeyword and the chain stops.
					String current = searchEdit.getText().toString();
					if(!TextUtils.isEmpty(current) && !current.equals(searchedKeyword)) searchMajors(current);
				}
			});
		}
	}
}
