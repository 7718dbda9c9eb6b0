package com.mivivel.wish.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Wraps one inflated row view and caches its child views by id. The row view's tag points back to
 * this helper, so the helper can be recovered when the view is recycled.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views;
    private final Context context;
    private int position;

    private View convertView;
    /**
     * This is separate from the row view's own tag, which always holds the helper.
     */
    Object tag;

    protected BaseAdapterHelper(Context context, ViewGroup parent,
                                int layoutId, int position) {
        this.context = context;
        this.views = new SparseArray<>();
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId,
                parent, false);
        // getHolder relies on this tag to find the helper again for a recycled view.
        this.convertView.setTag(this);
    }

    /**
     * Returns the helper attached to the convertView, creating a new one if
     * there is no convertView. This will update the position of the helper.
     *
     * @param context     The context.
     * @param convertView The convertView in which to search for the helper.
     * @param parent      The parent in which the view will be hooked.
     * @param layoutId    The layoutId for the view
     * @param position    The position of the view in the adapter.
     * @return The helper held by the convert view.
     */
    static BaseAdapterHelper getHolder(Context context, View convertView,
                                       ViewGroup parent, int layoutId, int position) {
        if (convertView == null)
            return new BaseAdapterHelper(context, parent, layoutId, position);

        // Any non-null convertView passed here must have been created by this class, or the cast
        // fails.
        BaseAdapterHelper existingHelper = (BaseAdapterHelper) convertView
                .getTag();
        // A recycled helper takes the new position, so getPosition always reflects the latest
        // getHolder call.
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * Get The current convertView.
     *
     * @return The View related to this helper.
     */
    public View getConvertView() {
        return this.convertView;
    }

    /**
     * Retrieve a view using its viewId; views are looked up once and then cached.
     *
     * @param viewId The id of the view to be retrieved.
     * @return The View found
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置图片资源
     */
    public BaseAdapterHelper setImageUrl(int viewId, String url) {
        ImageView img = findView(viewId);
        // Picasso loads the image asynchronously, so the image appears once the request completes.
        Picasso.with(context).load(url).into(img);
        return this;
    }

    /**
     * Sets a tag that is associated with the helper.
     *
     * @param tag The tag associated with the helper
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Retrieve the position the helper which has been
     * used in {@link #getHolder(Context, android.view.View, android.view.ViewGroup, int, int)}
     *
     * @return The position of the view in the list
     */
    public int getPosition() {
        // -1 marks a helper that has no known position.
        if (position == -1)
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor " +
                            "with position if you need to retrieve the position.");
        return position;
    }

    /**
     * Will try to find the viewId in the views and if it fails it fallback on
     * the convertView {@link android.view.View#findViewById(int)}
     *
     * @param viewId The id of the view to be retrieved.
     * @return The View found
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        View viewHolder = views.get(viewId);
        // A null entry reads as absent, so an id that is not found in the row is searched for
        // again on every call.
        if (viewHolder == null) {
            viewHolder = this.convertView.findViewById(viewId);
            this.views.put(viewId, viewHolder);
        }
        return (T) viewHolder;
    }
}
