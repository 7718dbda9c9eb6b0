/*
 * Shows a numbered list of the six test types with their descriptions, fetched from the jobs
 * endpoint. onCreate attaches an empty JobAdapter to the list and calls loadJobs, which needs a
 * stored sn and posts a form-encoded request. A successful, non-empty jobs list is passed to the
 * adapter, which redraws. When binding a row, the adapter turns the item's numeric examType into a
 * type name string and shows it with the item's content.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.JobDetailItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.TestTypeInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 类型说明、岗位列表
 */

public class TestTypeExplainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private JobAdapter jobAdapter;

    /**
     * Only the back button is wired to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_type_explain);

        backView = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        backView.setOnClickListener(TestTypeExplainActivity.this);
        titleView.setText(R.string.type_explain);
        listView = (ListView) findViewById(R.id.lv_type_explain);
        // The adapter starts with no jobs and reports zero rows until loadJobs supplies them.
        jobAdapter = new JobAdapter(this);
        listView.setAdapter(jobAdapter);

        loadJobs();
    }

    // 加载岗位列表
    private void loadJobs() {
        String sn = WishPreferences.getSn();
        // Without an sn no request is made; the user goes to login and this screen closes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Posts with a form content type plus the sn and app info headers.
            HttpUtils.post().
                    url("https://api.service.example/api/2.0/exam/jobs.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Errors the handler does not take care of fall back to one generic
                            // message.
                            if (!NetworkErrorHandler.handle(TestTypeExplainActivity.this, e)) { // 未处理的错误统一提示
                                TipUtils.showToast(TestTypeExplainActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        public void handleResult(ResultInfo result, int id) {
                            // Only status 1 with a payload is parsed; status 0 shows the server
                            // message, and any other result leaves the list as it was.
                            if (result != null && result.status == 1 && result.result != null) {
                                TestTypeInfo info = JSONObject.parseObject(result.result.toString(), TestTypeInfo.class);
                                // A null or empty jobs list is ignored, so the adapter keeps
                                // whatever it showed, which is nothing on first load.
                                if (info != null && info.jobs != null && info.jobs.size() > 0) {
                                    jobAdapter.setJobs(info.jobs);
                                }
                            } else if (result != null && result.status == 0) {
                                TipUtils.showToast(TestTypeExplainActivity.this, result.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // The loading indicator is shown before the request and hidden in
                            // onAfter.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            hideLoading();
                        }
                    });
        }
    }

    /*****************   岗位列表适配器   *****************/
    private class JobAdapter extends BaseAdapter {
        /**
         * A null jobs list counts as zero rows.
         */
        private Context context;
        private LayoutInflater inflater;
        private List<JobDetailItem> jobs;

        public JobAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the list reference and asks the ListView to redraw.
         */
        public void setJobs(List<JobDetailItem> jobs) {
            this.jobs = jobs;
            notifyDataSetChanged(); // 刷新
        }

        @Override
        public int getCount() {
            return jobs != null ? jobs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when no list is set, and then getCount is zero so no row asks for
            // an item.
            return jobs != null ? jobs.get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as its id.
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // reads that holder back instead of looking up its children again.
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_test_type_explain, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JobDetailItem item = (JobDetailItem) getItem(position);
            // Numbering is 1-based, so position 0 shows "1.".
            holder.positionView.setText((position + 1) + ".");
            // examType 1 to 6 maps to the R, S, I, A, C and E type names and overwrites item.name
            // on the list's own object; any other value keeps the name that came from the server.
            switch (item.examType){
                case 1:
                    item.name = getString(R.string.test_type_r);
                    break;

                case 2:
                    item.name = getString(R.string.test_type_s);
                    break;

                case 3:
                    item.name = getString(R.string.test_type_i);
                    break;

                case 4:
                    item.name = getString(R.string.test_type_a);
                    break;

                case 5:
                    item.name = getString(R.string.test_type_c);
                    break;

                case 6:
                    item.name = getString(R.string.test_type_e);
                    break;

                default:
                    break;
            }
            // Name and detail are set on every bind, since a recycled view still holds the
            // previous row's text.
            holder.typeNameView.setText(item.name);
            holder.typeDetailView.setText(item.content);

            return view;
        }

        /**
         * Caches the three text views of one row so getView can reuse them.
         */
        class ViewHolder {
            TextView positionView, typeNameView, typeDetailView;

            public ViewHolder(View view) {
                positionView = (TextView) view.findViewById(R.id.tv_position);
                typeNameView = (TextView) view.findViewById(R.id.tv_type_name);
                typeDetailView = (TextView) view.findViewById(R.id.tv_type_detail);
            }
        }
    }
}
