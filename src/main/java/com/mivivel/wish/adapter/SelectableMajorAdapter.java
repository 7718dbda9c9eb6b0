package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.MajorCheckListener;
import com.mivivel.wish.model.MajorListInfo;

import java.util.ArrayList;

/**
 * 推荐专业列表，勾选一个专业即加入志愿专业
 */
public class SelectableMajorAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private ArrayList<MajorListInfo.MajorsBean> majors = new ArrayList<>();
    private MajorCheckListener listener;

    public SelectableMajorAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setListener(MajorCheckListener listener) {
        this.listener = listener;
    }

    public void setMajors(ArrayList<MajorListInfo.MajorsBean> majors) {
        this.majors = majors;
    }

    public void addMajors(ArrayList<MajorListInfo.MajorsBean> majors) {
        this.majors.addAll(majors);
    }

    @Override
    public int getCount() {
        return majors == null ? 0 : majors.size();
    }

    @Override
    public MajorListInfo.MajorsBean getItem(int position) {
        return majors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.findViewById(R.id.tv_major_remove).setVisibility(View.GONE);
        }
        MajorListInfo.MajorsBean major = majors.get(position);
        ((TextView) convertView.findViewById(R.id.tv_major_name)).setText(major.getName());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_major_check);
        // 不抢列表项的点击（点击行查看专业详情）
        checkBox.setFocusable(false);
        // 复用的行先去掉旧的监听再重置状态：勾选过的专业已移出本列表
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && listener != null) {
                    listener.onMajorChecked(position, buttonView);
                }
            }
        });
        return convertView;
    }
}
