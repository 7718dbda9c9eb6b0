package com.mivivel.wish.adapter;

import android.content.Context;

import com.mivivel.wish.R;
import com.mivivel.wish.model.InviteInfo;
import com.mivivel.wish.utils.DateFormatter;

/**
 * 邀请记录列表，每行显示被邀请人的手机号（中间四位隐藏）和邀请时间
 */
public class InviteListAdapter extends HolderBaseAdapter<InviteInfo.DatasBean> {

    public InviteListAdapter(Context context, int layoutId) {
        super(context, layoutId, null);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, InviteInfo.DatasBean item) {
        String mobile = item.getMobile() == null ? "" : item.getMobile();
        helper.setText(R.id.tv_invite_mobile, mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        helper.setText(R.id.tv_invite_date, DateFormatter.formatDate(item.getDateCreated()));
    }
}
