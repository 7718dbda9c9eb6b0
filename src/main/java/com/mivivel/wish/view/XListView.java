/*
 * List with a pull-down header and a pull-up footer. onTouchEvent turns vertical finger movement,
 * scaled down by the drag resistance, into header height when the first row is visible, or into
 * footer bottom margin when the last row is visible. On release it fires onRefresh or onLoadMore
 * if the threshold was passed, then starts a Scroller to animate back. computeScroll applies the
 * Scroller's value to whichever part scrollBack names. The list listens to its own scrolling to
 * track the item count and forwards scroll events to the caller's listener.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.mivivel.wish.R;

/**
 * 支持下拉刷新、上拉加载更多的列表。头部可见高度与底部边距跟随手指，松开后超过阈值时通知监听器。
 * 与 XExpandableListView 同样的做法，用于普通列表。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Tells computeScroll which part to animate: the header height or the footer margin.
     */
    private static final int BACK_HEADER = 0;
    private static final int BACK_FOOTER = 1;
    /**
     * Length in ms of the spring-back animation for both header and footer.
     */
    private static final int SCROLL_DURATION = 400;
    // 上拉超过50px松开即加载更多
    private static final int LOAD_MORE_PULL = 50;
    // 拖动距离按1/1.8折算
    private static final float DRAG_RESISTANCE = 1.8f;

    /**
     * -1 means no gesture is in progress; onTouchEvent then takes the next event's raw Y as the
     * start.
     */
    private float lastY = -1;
    private Scroller scroller;
    private AbsListView.OnScrollListener scrollListener;
    private XListViewListener listener;

    private XListViewHeader headerView;
    private LinearLayout headerContent;
    /**
     * Height of the header's content, read after the first layout and zero until then. The header
     * must be pulled past it to arm a refresh.
     */
    private int headerHeight;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;

    private XListViewFooter footerView;
    private boolean pullLoadEnabled;
    private boolean loadingMore;
    private boolean footerAdded = false;

    /**
     * Total rows as reported by onScroll, including header and footer. Used to tell when the last
     * row is visible.
     */
    private int totalItemCount;
    private int scrollBack;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super so this list receives scroll events itself. The overridden
        // setOnScrollListener only stores the caller's listener for forwarding.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerContent = (LinearLayout) headerView.findViewById(R.id.xlistview_header_content);
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);

        // The content height is known only after layout, so it is read once on the first global
        // layout and the listener then removes itself.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且要在设置适配器之前
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 启用或禁用下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Only the header's content is hidden. The header can still be pulled open, but while
        // disabled no refresh state is shown or fired.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 启用或禁用上拉加载更多；启用时点击底部也会加载
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears the loading flag and puts the footer back in its normal state.
            loadingMore = false;
            footerView.show();
            footerView.setState(0);
            // A footer click starts loading directly, without any pull; each click calls
            // startLoadMore.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // refreshing is cleared before resetHeaderHeight, so the header collapses fully
            // instead of stopping at headerHeight.
            resetHeaderHeight();
        }
        // The header state returns to normal even when no refresh was running.
        headerView.setState(0);
    }

    /**
     * 停止加载更多，复位底部
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            // Only the footer state is reset here; the margin was already animated back to 0 on
            // release.
            footerView.setState(0);
        }
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // Adds the scaled drag to the current visible height; the header clamps negative results
        // to zero.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            // Shows the release hint once the header is pulled past its content height. With
            // headerHeight 60, a visible height of 72 gives state 1.
            headerView.setState(headerView.getVisiableHeight() > headerHeight ? 1 : 0);
        }
        // Keeps the list on its first row while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        // Nothing is animated when the header is closed. Nothing is animated while refreshing at
        // or below the content height either, so the header stays where it is.
        if (height == 0 || refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        // While refreshing, the header springs back to its content height so the progress stays
        // visible; otherwise it closes to 0. For example, refreshing at 90 with headerHeight 60
        // animates from 90 by -30.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollBack = BACK_HEADER;
        // The Scroller's Y carries the height. computeScroll copies getCurrY into the header while
        // scrollBack is BACK_HEADER.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw calls computeScroll, which starts the animation loop.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The pull is stored as the footer content's bottom margin. setBottomMargin ignores a
        // negative total, so the margin keeps its previous value.
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            // A margin above LOAD_MORE_PULL shows the release hint: 56 gives state 1, 40 gives
            // state 0.
            footerView.setState(height > LOAD_MORE_PULL ? 1 : 0);
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        // Animates only when the footer is pulled. The margin always returns to 0, even while
        // loading continues.
        if (bottomMargin > 0) {
            scrollBack = BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        // State 2 shows the footer's progress bar until stopLoadMore resets it.
        footerView.setState(2);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down was seen since the last reset, the current position becomes the start, so the
        // first delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the last event in raw screen pixels; positive when the finger
                // moves down.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes priority. With the first row visible, a downward move, or any
                // move while the header is open, changes its height, so dragging up shrinks it
                // again. For example, a 36px move changes the height by 20. The footer branch
                // applies the same rule in the opposite direction when the last row is visible.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // 第一项可见，下拉展开头部
                    updateHeaderHeight(deltaY / DRAG_RESISTANCE);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见，上拉
                    updateFooterHeight(-deltaY / DRAG_RESISTANCE);
                }
                break;
            default:
                // Any action other than down or move ends the gesture: lastY is reset and release
                // handling runs.
                lastY = -1;
                // Release is judged by which end is visible, and the first-row case wins when both
                // are.
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && !refreshing
                            && headerView.getVisiableHeight() > headerHeight) {
                        // refreshing is set before resetHeaderHeight, so the header settles at
                        // headerHeight instead of closing.
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled && !loadingMore
                            && footerView.getBottomMargin() > LOAD_MORE_PULL) {
                        // startLoadMore runs before resetFooterHeight, so the footer shows the
                        // loading state while its margin animates to 0.
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The base list still gets every event, so normal scrolling and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation has finished, which ends the postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Requests another frame so the next animation step runs.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before forwarding. onTouchEvent compares the last visible position with
        // totalItemCount - 1.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新与加载更多的监听
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 同一个监听器的另一个名字
     */
    public interface IXListViewListener extends XListViewListener {
    }

    /**
     * 同一个监听器的另一个名字
     */
    public interface LoadListener extends XListViewListener {
    }

    /**
     * 同一个监听器：a() 刷新，b() 加载更多
     */
    public interface a extends XListViewListener {
        void a();

        void b();

        /**
         * With these defaults an implementer only supplies the two abstract methods, and the
         * listener calls are routed to them.
         */
        @Override
        default void onRefresh() {
            a();
        }

        @Override
        default void onLoadMore() {
            b();
        }
    }
}
