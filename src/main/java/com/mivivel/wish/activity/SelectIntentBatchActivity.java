/*
 * Shows the batches the server offers for a given type as a checkable list and hands the user's
 * picks back to the calling screen. onCreate reads the type and any previously chosen
 * comma-separated level ids from the intent, then loadBatches posts the request. Its callback
 * keeps only available items, seeds checkedStates with one entry per position and pre-checks the
 * rows whose level matches a passed id. Taps flip that position's flag, and BatchAdapter reads the
 * flags when drawing rows. The back key and the toolbar back button both end in
 * returnSelectedBatches, which packs names, joined ids and items into result 1000 and finishes.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 可选批次列表
 */
public class SelectIntentBatchActivity extends BaseActivity implements View.OnClickListener
{
    private ListView listView;
    private BatchAdapter adapter;
    /**
     * Holds only the available items from the last successful load; its indexes are the positions
     * used as keys in checkedStates and by the adapter.
     */
    private ArrayList<BatchItem> batchItems;
    /**
     * 存储批次的选中状况
     */
    private SparseBooleanArray checkedStates;

    /**
     * Made visible after each request when the adapter still has no rows, and hidden otherwise.
     */
    private LinearLayout emptyView;

    /**
     * Comma-separated level ids passed in by the caller, for example "3,5"; each row whose level
     * equals one of them starts checked.
     */
    public String batchIds;

    /*
     * 自定义返回的逻辑
     */
    private void returnSelectedBatches()
    {
        ArrayList<String> batchName = new ArrayList<String>();//显示批次用
        StringBuilder batchId = new StringBuilder();//存储id到获取其他相关数据
        ArrayList<BatchItem> batchlist = new ArrayList<BatchItem>();

        // SparseBooleanArray keeps its keys sorted, and keyAt(i) is a list position, so names and
        // ids come out in on-screen order.
        for (int i = 0; i < checkedStates.size(); i++)
        {
            if (checkedStates.valueAt(i) == true)
            {
                batchName.add(batchItems.get(checkedStates.keyAt(i)).levelName);
                batchId.append(batchItems.get(checkedStates.keyAt(i)).level).append(",");
                batchlist.add(batchItems.get(i));
            }
        }
        // Drops the trailing comma, so levels 2 and 4 turn "2,4," into "2,4"; the guard matters
        // because with nothing checked the builder is empty and deleteCharAt(-1) would throw.
        if (!TextUtils.isEmpty(batchId))
        {
            batchId.deleteCharAt(batchId.length() - 1);
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("batchName", batchName);
        // With nothing checked this sends an empty string rather than null.
        intent.putExtra("batchIds",String.valueOf(batchId));
        intent.putParcelableArrayListExtra("batchlist", batchlist);

        // The caller receives result code 1000; it is set before finish() so it is delivered when
        // this screen closes.
        setResult(1000, intent);
        finish();
    }

    /**
     * 加载可选批次
     */
    private void loadBatches(int type)
    {
        // An empty sn means no session, so the user is sent to login and this screen closes
        // without setting a result.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn))
        {
            // 获取sn失败
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else
        {
            String url = "https://api.app-host.example/api/2.0/apply4college/recommend/potentialLevel.json";
            // Posts the type as a form parameter, with the session sn and the app info JSON as
            // headers.
            HttpUtils.post().url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("type", String.valueOf(type))
                    .build()
                    .execute(new JsonCallback()
                    {
                        @Override
                        public void onResponse(Object o, int id)
                        {
                            // The cast assumes JsonCallback always delivers a ResultInfo.
                            handleResult((ResultInfo) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            // handleError returns false for errors it did not deal with itself;
                            // only those get the generic toast.
                            if (!NetworkErrorHandler.handleError(SelectIntentBatchActivity.this, e))
                            {
                                // 未处理其他的错误
                                TipUtils.showToast(SelectIntentBatchActivity.this, getString(R.string.other_error));
                            }
                        }

                        public void handleResult(ResultInfo resultInfo, int id)
                        {
                            // Status 1 means success and status 0 shows the server's message; any
                            // other status, or a null result, is ignored without feedback.
                            if (resultInfo != null && resultInfo.status == 1)
                            {
                                if (resultInfo.result != null)
                                {
                                    // The result is turned back into a string and parsed again by
                                    // fastjson into BatchInfo.
                                    BatchInfo batchInfo = JSONObject.parseObject(resultInfo.result.toString(), BatchInfo.class);
                                    if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0)
                                    {
                                        // A new list replaces the old one, and unavailable entries
                                        // are left out, so positions count only available items.
                                        batchItems = new ArrayList<BatchItem>();
                                        for (int i = 0; i < batchInfo.detail.size(); i++)
                                        {
                                            if (batchInfo.detail.get(i).available)
                                                batchItems.add(batchInfo.detail.get(i));
                                        }
                                        for (int i = 0; i < batchItems.size(); i++)
                                        {
                                            // Puts an explicit false for every position so the
                                            // loop in returnSelectedBatches visits each row.
                                            checkedStates.put(i, false);
                                        }
                                        if (!TextUtils.isEmpty(batchIds))
                                        {
                                            for (int i = 0; i < batchItems.size(); i++)
                                            {

                                                // For batchIds "3,5" and items with levels 5 and 7,
                                                // only position 0 is set to true.
                                                String[] ids = batchIds.split(",");
                                                for(String levelId:ids)
                                                {
                                                    if (Integer.valueOf(levelId).equals(batchItems.get(i).level))
                                                    {
                                                        checkedStates.put(i, true);
                                                    }
                                                }
                                            }
                                        }

                                        // The adapter keeps a reference to this same list instead
                                        // of a copy.
                                        adapter.setItems(batchItems);
                                        adapter.notifyDataSetChanged();

                                        // The tap handler is attached only after a non-empty
                                        // successful load, so taps before then change nothing.
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                            {
                                                // Toggles the tapped position, then redraws every
                                                // row so the check mark follows.
                                                boolean checked = checkedStates.get(position);
                                                checkedStates.put(position, !checked);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            } else if (resultInfo != null && resultInfo.status == 0)
                            {
                                TipUtils.showToast(SelectIntentBatchActivity.this, resultInfo.msg);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id)
                        {
                            // onBefore and onAfter bracket the request with the loading indicator.
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id)
                        {
                            hideLoading();
                            // The empty view follows the adapter's row count, so a load that
                            // returns no available items leaves it showing.
                            if (adapter.getCount() == 0)
                            {
                                emptyView.setVisibility(View.VISIBLE);
                            } else
                            {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back returns the current selection instead of just closing.
        returnSelectedBatches();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_back://回退
                returnSelectedBatches();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_intent_batch);

        ImageView backBtn = (ImageView) findViewById(R.id.action_back);//返回键
        TextView title = (TextView) findViewById(R.id.action_title);//中间显示标题
        title.setText(R.string.select_submit_batch);
        listView = (ListView) findViewById(R.id.lv_select_intent_batch);//可选列表


        backBtn.setOnClickListener(this);

        emptyView = (LinearLayout) findViewById(R.id.ll_no_data);

        // Starts with no list, so getCount reports 0 until setItems runs.
        adapter = new BatchAdapter(this, null);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // -1 marks a missing type; in that case no request is made and the list stays empty.
        int typeId = intent.getIntExtra("type", -1);//类型id

        batchIds = intent.getStringExtra("batchIds");//从上个页面带过来的id
        // Created before loadBatches, because the response callback writes into it.
        checkedStates = new SparseBooleanArray();


        if (typeId != -1)
        {
            loadBatches(typeId);
        }
    }

    /**
     * Draws one row per item with its levelName and takes the checked look from the activity's
     * checkedStates, keyed by the same position.
     */
    private class BatchAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private List<BatchItem> items;

        BatchAdapter(Context context, List<BatchItem> items)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
         */
        public void setItems(List<BatchItem> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items == null ? 0 : items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BatchItemHolder holder;
            // A recycled row reuses the holder stored in its tag, so child views are looked up
            // once per inflated row.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_preference_select, parent, false);
                holder = new BatchItemHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (BatchItemHolder) convertView.getTag();
            }
            BatchItem item = items.get(position);
            holder.nameView.setText(item.levelName);
            //如果是选中的
            if (checkedStates.get(position) == true)
            {
                // Both branches set the state, because a recycled row would otherwise keep the
                // previous row's check mark; resource 0 clears the background.
                holder.nameView.setChecked(true);
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            } else
            {
                holder.nameView.setChecked(false);
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        /**
         * Caches the name and status views of one row.
         */
        class BatchItemHolder
        {
            CheckedTextView nameView;
            ImageView statusView;

            public BatchItemHolder(View view)
            {
                nameView = (CheckedTextView) view.findViewById(R.id.tv_name);
                statusView = (ImageView) view.findViewById(R.id.iv_status);
            }
        }
    }
}
