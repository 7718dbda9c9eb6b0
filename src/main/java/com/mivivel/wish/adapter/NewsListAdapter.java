/*
 * Binds news entries to rows through the HolderBaseAdapter base class. Each row shows the title, a
 * relative creation time and an optional image. When a keyword is set, matching parts of the title
 * are highlighted in the key colour through CommonUtils.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mivivel.wish.R;
import com.mivivel.wish.model.NewsInfo;
import com.mivivel.wish.utils.CommonUtils;

import java.util.List;

/**
 * 新闻列表适配器
 */
public class NewsListAdapter extends HolderBaseAdapter {

    /**
     * The same list object passed to the super constructor, taken from the raw List parameter.
     */
    List<NewsInfo.ResultBean.ListBean> news;

    private String keyword;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param layout  列表项ID
     * @param data    数据
     */
    public NewsListAdapter(Context context, int layout, List data) {
        super(context, layout, data);
        this.news = data;
    }

    @Override
    protected void convert(BaseAdapterHelper holder, Object item) {
        // Reads the entry from this field by the helper's position rather than from the item
        // argument.
        NewsInfo.ResultBean.ListBean info = news.get(holder
                .getPosition());
        // A null or empty keyword shows the plain title.
        if (!TextUtils.isEmpty(keyword)) {
            holder.setText(R.id.tv_news_title, CommonUtils.highlightKeyword(R.color.key_color,
                    info.getTitle(), keyword));
        } else {
            holder.setText(R.id.tv_news_title, info.getTitle());
        }

        holder.setText(R.id.tv_news_date, CommonUtils.formatRelativeTime(info.getDateCreated()));
        // The image branch shows the image view; the null or empty case hides it.
        if (info.getPicUrl() != null && !info.getPicUrl().equals("")) {
            holder.getView(R.id.iv_news_img).setVisibility(View.VISIBLE);
            holder.setImageUrl(R.id.iv_news_img, info.getPicUrl());
        } else {
            holder.getView(R.id.iv_news_img).setVisibility(View.GONE);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Adds to the list in place and ignores the call when the list is null; the caller must
     * refresh the view afterwards.
     */
    public void appendNews(List<NewsInfo.ResultBean.ListBean> items) {
        if (news != null) {
            news.addAll(items);
        }
    }
}
