/*
 * Lets the user pick majors in two panes: the left list shows major groups, and the right list
 * shows the majors of the chosen group. Row 0 of the left list is an added evaluation-result
 * entry, and the server groups follow from row 1. Group data is read from the local "majors"
 * cache; when the cache is empty it is fetched from the server, which also fills the cache. Three
 * maps keyed by left-row index hold the state that both adapters and all click handlers share:
 * groupSelected for the highlighted row, groupChecked for whether a group has picks (row 0 meaning
 * "use evaluation results"), and itemChecked for each item per group. On confirm, the picked ids
 * are joined into selectedIdsText and the host's pager moves to page 3.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorPreInfo;
import com.mivivel.wish.model.MajorPreItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class SelectMajorFragment extends Fragment implements View.OnClickListener
{
    /**
     * Host activity, set in onAttach and cleared in onDestroy; the network callbacks test it for
     * null before touching it.
     */
    private PreferenceSetActivity activity;
    /**
     * Evaluation-result ids taken from the host before data is loaded; whether any exist decides
     * if row 0 can be toggled.
     */
    public ArrayList<String> selectedIds;
    private Button sureButton;
    private TextView loadingView;
    private ListView leftListView;
    private ListView rightListView;
    private RelativeLayout testResultLayout;
    private CheckedTextView testResultView;
    // 存储左侧列表的选择状态
    private Map<Integer, Boolean> groupSelected;
    // 存储右侧每一个大类的选择状态
    private Map<Integer, Map<Integer, Boolean>> itemChecked;
    // 当前的大类
    private int currentGroup;
    // 存储每一个大类的总的选择状态
    private Map<Integer, Boolean> groupChecked;
    private ImageView statusImage;
    private int userLevel;
    /**
     * Built on confirm into the comma-joined id string copied into selectedIdsText.
     */
    private StringBuilder resultBuilder;
    private MajorGroupAdapter leftAdapter;
    private MajorItemAdapter rightAdapter;
    /**
     * Groups with the evaluation-result entry at index 0, so an index here matches the same row in
     * every state map.
     */
    private List<MajorPreItem> majors;
    /**
     * Comma-separated ids set by the confirm button, read by the host through getSelectedIds; null
     * until confirm is pressed.
     */
    public String selectedIdsText;

    // 从网络上加载数据
    private void loadMajors()
    {
        // Without a stored sn the request can't be made, so the user is sent to login and the host
        // activity closes.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn))
        {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }
        HttpUtils.post().url("https://api.volunteer.example/api/2.0/biz/majors.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("diploma", "1")
                .build().execute(new JsonCallback()
        {
            @Override
            public void onBefore(Request request, int id)
            {
                loadingView.setVisibility(View.VISIBLE);
            }

            public void handleResult(ResultInfo result, int id)
            {
                // Only status 1 with a body is parsed; status 0 shows the server message, and any
                // other result is ignored.
                if (result != null && result.status == 1 && result.result != null)
                {
                    MajorPreInfo majorInfo = JSONObject.parseObject(result.result.toString(), MajorPreInfo.class);
                    // An empty group list leaves the confirm button disabled and the lists empty.
                    if (majorInfo != null && majorInfo.majors != null && majorInfo.majors.size() > 0)
                    {
                        sureButton.setEnabled(true);
                        // 缓存专业数据,下次直接从本地读取
                        ObjectStorage.writeObjectToFile(activity, "majors", majorInfo);
                        majors = majorInfo.majors;
                        // Inserting at 0 shifts every server group down by one. For example, 3
                        // server groups give majors of size 4 and itemChecked keys 1 to 3, with no
                        // entry for row 0.
                        majors.add(0, new MajorPreItem("-1", "测评结果"));
                        for (int i = 0; i < majors.size(); i++)
                        {
                            // At first only row 0 is highlighted and counted as checked; every
                            // real group starts with all items unchecked.
                            groupChecked.put(i, i == 0);
                            groupSelected.put(i, i == 0);
                            if (i != 0)
                            {
                                Map<Integer, Boolean> stateMap = new HashMap<>();
                                // A group with a null subList still gets an empty map, so the
                                // itemChecked keys stay contiguous for the loop in onClick.
                                for (int j = 0; majors.get(i).subList != null && j < majors.get(i).subList.size(); j++)
                                {
                                    stateMap.put(j, false);
                                }
                                itemChecked.put(i, stateMap);
                            }
                        }
                        leftAdapter.setMajors(majors);
                        // selectedIds is filled in onCreateView before loadMajors is called, so it
                        // is current here.
                        if (selectedIds != null && selectedIds.size() > 0)
                        {
                            testResultView.setText("使用专业测评结果");
                            testResultLayout.setEnabled(true);
                            testResultView.setChecked(true);
                            statusImage.setBackgroundResource(R.drawable.accord_yes);
                        }
                        else
                        {
                            // With no evaluation results, row 0 is unchecked and its layout
                            // disabled, so it can't be switched on and adds no ids.
                            groupChecked.put(0, false);
                            testResultView.setText("暂无专业测评结果");
                            testResultLayout.setEnabled(false);
                            testResultView.setChecked(false);
                            statusImage.setBackgroundResource(0);
                        }
                        leftAdapter.notifyDataSetChanged();
                    }
                }
                else if (result != null && result.status == 0)
                {
                    TipUtils.showToast(activity, result.msg);
                }
            }

            @Override
            public void onResponse(Object response, int id)
            {
                // Nothing is handled once onDestroy has cleared activity.
                if (activity != null)
                {
                    handleResult((ResultInfo) response, id);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                if (activity != null && !NetworkErrorHandler.handleException(activity, e))
                {
                    TipUtils.showToast(activity, getString(R.string.other_error));
                }
            }

            @Override
            public void onAfter(int id)
            {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public String getSelectedIds()
    {
        return selectedIdsText;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.activity = (PreferenceSetActivity) context;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_sure:
                // Disabled at once so a second tap can't build the id string twice.
                sureButton.setEnabled(false);
                // LinkedHashSet keeps first-seen order and drops duplicates, so an id from both
                // the evaluation results and a manual pick appears once, in its evaluation-result
                // position.
                Set<String> resultSet = new LinkedHashSet<>();
                if (groupChecked.get(0))
                {
                    // 添加测评结果的专业
                    resultSet.addAll(activity.getParentIds());
                }
                ArrayList<String> resultList = new ArrayList<>();
                // Walks keys 1 to itemChecked.size(), which holds because the keys run from 1 to
                // majors.size()-1. For example, 4 rows give i = 1, 2, 3.
                for (int i = 1; i < itemChecked.size() + 1; i++)
                {
                    if (itemChecked.get(i).containsValue(true))
                    {
                        for (int j = 0; j < itemChecked.get(i).size(); j++)
                        {
                            if (itemChecked.get(i).get(j))
                            {
                                // The item index j points into the same group's subList, because
                                // each state map was built with one key per subList entry.
                                resultList.add(majors.get(i).subList.get(j).id);
                            }
                        }
                    }
                }
                resultSet.addAll(resultList);
                ArrayList<String> listResult = new ArrayList<>();
                listResult.addAll(resultSet);
                // The ids are joined with commas and the trailing comma is removed, so "12" and
                // "7" give "12,7," and then "12,7".
                for (String temp : listResult)
                {
                    resultBuilder.append(temp).append(",");
                }
                if (!TextUtils.isEmpty(resultBuilder))
                {
                    resultBuilder.deleteCharAt(resultBuilder.length() - 1);
                }
                selectedIdsText = resultBuilder.toString();
                // Moves the host pager to its page 3, where the host can read getSelectedIds.
                activity.viewPager.setCurrentItem(3, true);
                break;
            case R.id.rl_test_result:
                // Toggles the evaluation-result row. This is reachable only when its layout is
                // enabled, that is, when evaluation results exist.
                if (groupChecked.get(0))
                {
                    testResultView.setChecked(false);
                    statusImage.setBackgroundResource(0);
                    groupChecked.put(0, false);
                }
                else
                {
                    testResultView.setChecked(true);
                    statusImage.setBackgroundResource(R.drawable.accord_yes);
                    groupChecked.put(0, true);
                }
                // Redraws the left list so row 0's badge follows groupChecked.
                leftAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's layout params come from the fragment container.
        View view = inflater.inflate(R.layout.select_major, null);
        leftListView = (ListView) view.findViewById(R.id.lv_select_left);
        rightListView = (ListView) view.findViewById(R.id.lv_select_right);
        sureButton = (Button) view.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        // Stays disabled until either load path finds a non-empty group list.
        sureButton.setEnabled(false);
        // 专业列表数据的加载状态展示
        loadingView = (TextView) view.findViewById(R.id.tv_load);
        statusImage = (ImageView) view.findViewById(R.id.iv_status);
        testResultLayout = (RelativeLayout) view.findViewById(R.id.rl_test_result);
        testResultView = (CheckedTextView) view.findViewById(R.id.tv_test_result);
        testResultLayout.setOnClickListener(this);
        // The maps are created before any load path runs, because both fill them at once.
        groupSelected = new HashMap<>();
        itemChecked = new HashMap<>();
        groupChecked = new HashMap<>();
        resultBuilder = new StringBuilder();
        userLevel = WishPreferences.getAreaId(activity);
        leftAdapter = new MajorGroupAdapter(activity);
        leftListView.setAdapter(leftAdapter);
        rightAdapter = new MajorItemAdapter(activity);
        rightListView.setAdapter(rightAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Highlights only the tapped row; groupSelected has one key per row, from 0 to
                // majors.size()-1.
                for (int i = 0; i < groupSelected.size(); i++)
                {
                    groupSelected.put(i, i == position);
                }
                // Row 0 shows the evaluation-result toggle instead of the right list. currentGroup
                // changes only for real groups, so the right adapter and currentGroup always refer
                // to the same group.
                if (position != 0)
                {
                    testResultLayout.setVisibility(View.INVISIBLE);
                    rightListView.setVisibility(View.VISIBLE);
                    rightAdapter.setMajors(majors.get(position).subList);
                    currentGroup = position;
                }
                else
                {
                    testResultLayout.setVisibility(View.VISIBLE);
                    rightListView.setVisibility(View.INVISIBLE);
                }
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The right list is visible only for groups from 1 up, so currentGroup here always
                // has an itemChecked entry.
                Map<Integer, Boolean> stateMap = itemChecked.get(currentGroup);
                if (stateMap.get(position))
                {
                    stateMap.put(position, false);
                }
                else
                {
                    stateMap.put(position, true);
                }
                itemChecked.put(currentGroup, stateMap);
                // A group counts as checked while any of its items is picked, so unchecking the
                // last item clears the group's badge.
                if (stateMap.containsValue(true))
                {
                    groupChecked.put(currentGroup, true);
                }
                else
                {
                    groupChecked.put(currentGroup, false);
                }
                rightAdapter.notifyDataSetChanged();
                leftAdapter.notifyDataSetChanged();
            }
        });
        // 获取测评结果的ids
        selectedIds = activity.getParentIds();
        MajorPreInfo majorInfo = (MajorPreInfo) ObjectStorage.readObjectFromFile(activity, "majors");
        if (majorInfo != null && majorInfo.majors != null && majorInfo.majors.size() > 0)
        {
            // 本地有缓存的专业数据
            sureButton.setEnabled(true);
            majors = majorInfo.majors;
            // The cached list lacks the evaluation-result entry as well, so it is added here
            // exactly as on the network path.
            majors.add(0, new MajorPreItem("-1", "测评结果"));
            for (int i = 0; i < majors.size(); i++)
            {
                groupChecked.put(i, i == 0);
                groupSelected.put(i, i == 0);
                // Groups with no majors get an empty itemChecked entry, so the keys stay contiguous
                // as on the network path.
                if (i != 0)
                {
                    Map<Integer, Boolean> stateMap = new HashMap<>();
                    for (int j = 0; majors.get(i).subList != null && j < majors.get(i).subList.size(); j++)
                    {
                        stateMap.put(j, false);
                    }
                    itemChecked.put(i, stateMap);
                }
            }
            leftAdapter.setMajors(majors);
            // Same row-0 setup as on the network path: enabled and checked only when evaluation
            // results exist.
            if (selectedIds != null && selectedIds.size() > 0)
            {
                testResultView.setText("使用专业测评结果");
                testResultLayout.setEnabled(true);
                testResultView.setChecked(true);
                statusImage.setBackgroundResource(R.drawable.accord_yes);
            }
            else
            {
                groupChecked.put(0, false);
                testResultView.setText("暂无专业测评结果");
                testResultLayout.setEnabled(false);
                testResultView.setChecked(false);
                statusImage.setBackgroundResource(0);
            }
            leftAdapter.notifyDataSetChanged();
        }
        else
        {
            // 设备上没有所需要的专业数据,则从网络上拉取
            loadMajors();
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the reference taken in onAttach; a majors answer arriving later is dropped.
        activity = null;
    }

    /**
     * Right-pane adapter. Its check marks come from itemChecked for currentGroup, so setMajors and
     * currentGroup must always be changed together.
     */
    private class MajorItemAdapter extends BaseAdapter
    {
        private Context context;
        private List<MajorPreItem> items;
        private LayoutInflater inflater;

        MajorItemAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        public MajorPreItem getMajor(int position)
        {
            // With no list set, this returns null and getCount is 0, so getView is never called.
            return items == null ? null : items.get(position);
        }

        public void setMajors(List<MajorPreItem> subList)
        {
            this.items = subList;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getMajor(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_preference_select, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.nameView.setText(getMajor(position).name);
            // Needs an entry in the current group's map for every position; each map is built with
            // one key per subList entry.
            if (itemChecked.get(currentGroup).get(position))
            {
                holder.nameView.setChecked(true);
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            }
            else
            {
                holder.nameView.setChecked(false);
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class ItemHolder
        {
            CheckedTextView nameView;
            ImageView statusView;

            public ItemHolder(View itemView)
            {
                this.nameView = (CheckedTextView) itemView.findViewById(R.id.tv_name);
                this.statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            }
        }
    }

    /**
     * Left-pane adapter. The row highlight comes from groupSelected, and the check badge from
     * groupChecked.
     */
    private class MajorGroupAdapter extends BaseAdapter
    {
        private Context context;
        private List<MajorPreItem> items;
        private LayoutInflater inflater;

        MajorGroupAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        public MajorPreItem getMajor(int position)
        {
            return items == null ? null : items.get(position);
        }

        public void setMajors(List<MajorPreItem> items)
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
            return getMajor(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GroupHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_preference_select_left, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.nameView.setText(getMajor(position).name);
            // Both maps need a Boolean for every position, or unboxing would fail; both load paths
            // fill them for every row before setMajors.
            if (groupSelected.get(position))
            {
                holder.nameView.setChecked(true);
            }
            else
            {
                holder.nameView.setChecked(false);
            }
            if (groupChecked.get(position))
            {
                holder.statusView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.statusView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class GroupHolder
        {
            CheckedTextView nameView;
            ImageView statusView;

            public GroupHolder(View itemView)
            {
                this.nameView = (CheckedTextView) itemView.findViewById(R.id.tv_name);
                this.statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            }
        }
    }
}
