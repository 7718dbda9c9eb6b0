/*
 * Shows each saved collection entry as a news-style row holding only its title, with the row's
 * image view hidden. Items are cast to CollectionInfo.ResultBean.CollectionsBean, so the list must
 * hold only that type.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.View;

import com.mivivel.wish.R;
import com.mivivel.wish.model.CollectionInfo;

import java.util.List;

/**
 * 收藏列表适配器
 */
public class CollectionAdapter extends HolderBaseAdapter {

    public CollectionAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Object item) {
        helper.setText(R.id.tv_news_title, ((CollectionInfo.ResultBean.CollectionsBean) item).getTitle());
        helper.getView(R.id.iv_news_img).setVisibility(View.GONE);
    }
}
