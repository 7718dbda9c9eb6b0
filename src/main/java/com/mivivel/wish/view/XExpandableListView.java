package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.mivivel.wish.R;

/**
 * Expandable list with a pull-down header for refresh and a pull-up footer for loading more. The
 * header's visible height and the footer's bottom margin follow the drag.
 */
public class XExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * -1 means no reference point yet. The first event seen supplies one, even if it is not a
	 * down.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private AbsListView.OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private PullListener listener;

	// -- header view
	private XListViewHeader headerView;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private LinearLayout headerContent;
	private int headerHeight; // header view's height
	private boolean refreshing; // is refreashing.

	// -- footer view
	private XListViewFooter footerView;
	private boolean footerAdded;
	private boolean loadingMore; // is loading more
	private boolean pullLoadEnabled;
	private int totalItemCount; // for detect the scroll position
	private int pendingAction; // which view the scroller is moving back
	private static final int ACTION_REFRESH = 0;
	private static final int ACTION_LOADMORE = 1;

	private boolean pullRefreshEnabled;

	public XExpandableListView(Context context) {
		super(context);
		refreshing = false;
		pullRefreshEnabled = true;
		footerAdded = false;
		lastY = -1; // first motion down.
		init(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshing = false;
		pullRefreshEnabled = true;
		footerAdded = false;
		lastY = -1;
		init(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshing = false;
		pullRefreshEnabled = true;
		footerAdded = false;
		lastY = -1;
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list always reports scrolls to itself so totalItemCount stays current. The caller's
		// listener is kept in scrollListener and forwarded.
		super.setOnScrollListener(this);

		// init header view
		headerView = new XListViewHeader(context);
		headerContent = (LinearLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		addHeaderView(headerView);

		// init footer view
		footerView = new XListViewFooter(context);


	
		// headerHeight is read once after the first layout. Before that it is 0, so any pull
		// counts as past the threshold.
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	private void notifyXScroll() {
		if (scrollListener instanceof XScrollListener) {
			((XScrollListener) scrollListener).onXScroll(this);
		}
	}

	private void pullHeader(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态，更新箭头
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		// Keeps the list on its first row while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeader() {
		int height = headerView.getVisiableHeight();
		// 处于刷新状态，并且高度大于headerHeight，则 保持headerHeight
		if (height == 0 || refreshing && height <= headerHeight) { // 不用重置
			return;
		}
		// While refreshing, a header pulled past its full height settles at headerHeight;
		// otherwise it closes to 0. With height 300 and headerHeight 180, the scroll covers -120.
		int finalHeight = 0;
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		// Tells computeScroll whether scroller values drive the header height or the footer
		// margin.
		pendingAction = ACTION_REFRESH; // scroll to top
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void pullFooter(float delta) {
		int bottomMargin = footerView.getBottomMargin() + (int) delta;

		if (pullLoadEnabled && !loadingMore) {
			if (bottomMargin > 50) { // 完全显示状态
				footerView.setState(1);
			} else { // 还没有完全显示
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(bottomMargin);
	}

	private void resetFooter() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			pendingAction = ACTION_LOADMORE; // scroll to bottom
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	private void startLoadMore() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		footerView.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (pendingAction == ACTION_REFRESH) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			// Requesting another frame keeps computeScroll running until the scroller finishes.
			postInvalidate();
			notifyXScroll();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts header and footer rows too. Touch handling compares it with the last visible
		// position.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Header and footer move at 1/1.8 of finger travel, so 90px of drag opens 50px.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				pullHeader(deltaY / 1.8f);
				notifyXScroll();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				pullFooter(-deltaY / 1.8f);
			}
			break;
		default:
			// Any other action, including up and cancel, ends the gesture.
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled
						&& headerView.getVisiableHeight() > headerHeight) {
					// Must be set before resetHeader so the header stops at headerHeight instead
					// of closing.
					refreshing = true;
					headerView.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// Releasing with the footer lifted more than 50px starts a load. The footer
				// animates back to 0 either way.
				if (pullLoadEnabled && footerView.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		// The list still gets every event, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}

	/*
	 * 重写，添加loadMoreView,改变listView使之支持上拉加载功能
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the adapter is attached, however often setAdapter
		// is called.
		if (footerAdded == false) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (footerAdded == false) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Stores the caller's listener instead of replacing the list's own, which init registered.
		scrollListener = l;
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);

		} else {
			// Enabling clears loadingMore, and a tap on the footer starts a load as well as a
			// pull.
			loadingMore = false;
			footerView.show();
			footerView.setState(0);
			// both "pull up" and "click" will invoke load more.
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					startLoadMore();
				}
			});
		}
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) { // disable, hide the content
			// INVISIBLE keeps the content's space, so the header can still be pulled open but
			// shows nothing.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeader();
		}
		headerView.setState(0);
	}

	/**
	 * set XListViewListener
	 */
	public void setXListViewListener(PullListener l) {
		listener = l;
	}


	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScroll when header/footer is pulled or scrolls back.
	 */
	public interface XScrollListener extends AbsListView.OnScrollListener {
		public void onXScroll(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface PullListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
