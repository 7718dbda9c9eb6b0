package com.mivivel.wish.adapter;

import android.content.Context;

import com.mivivel.wish.R;
import com.mivivel.wish.model.UniversityAnalysisInfo;

/**
 * 院校录取分析的点评列表，每行显示标题和内容
 */
public class CommentAdapter extends HolderBaseAdapter<UniversityAnalysisInfo.CommentsBean> {

    public CommentAdapter(Context context, int layoutId) {
        super(context, layoutId, null);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, UniversityAnalysisInfo.CommentsBean item) {
        helper.setText(R.id.tv_comment_title, item.title);
        helper.setText(R.id.tv_comment_content, item.content);
    }
}
