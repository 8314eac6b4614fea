/*
 * Adapts ScrollBase to AbsListView subclasses. Each constructor registers this object as the
 * list's scroll listener after ScrollBase has created the list. An outside scroll listener, kept
 * separately, receives every event after the last-item check. addRefreshableView wraps the list in
 * a FrameLayout so an empty view can be stacked over it. The pull readiness checks compare the
 * first or last visible child's edge with the list's own edge.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollEmptyAccessor;

/**
 * ScrollBase for lists and grids: the list sits in a frame that can also hold its empty view, it
 * is ready for a pull when scrolled to its top (or bottom), and it tells the
 * OnLastItemVisibleListener when the last item comes into view and whenever scrolling stops with
 * the last item in view; reset() lets the next scroll at the end tell it again.
 */
public abstract class ScrollAdapterViewBase<T extends AbsListView> extends ScrollBase<T>
        implements AbsListView.OnScrollListener {

    /**
     * Assigned in addRefreshableView, which ScrollBase's init calls during super construction, so
     * it exists before any constructor body here runs.
     */
    private FrameLayout refreshableViewHolder;
    private View emptyView;
    private AbsListView.OnScrollListener onScrollListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible = false;
    private boolean lastItemVisibleNotified = false;

    public ScrollAdapterViewBase(Context context) {
        super(context);
        // The list's own scroll listener slot is always this object; outside code registers
        // through setOnScrollListener below, which stores its listener instead of replacing this
        // one.
        getRefreshableView().setOnScrollListener(this);
    }

    public ScrollAdapterViewBase(Context context, int mode) {
        super(context, mode);
        getRefreshableView().setOnScrollListener(this);
    }

    public ScrollAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected void addRefreshableView(Context context, T refreshableView) {
        refreshableViewHolder = new FrameLayout(context);
        refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(refreshableViewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Takes the previous empty view out of the frame and detaches the new one from any old parent,
     * since a view can have only one parent. It then stacks the new view over the list and hands
     * it to the list; passing null just removes the current one.
     */
    public final void setEmptyView(View newEmptyView) {
        if (null != emptyView) {
            refreshableViewHolder.removeView(emptyView);
        }
        if (null != newEmptyView) {
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }
            refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A list implementing ScrollEmptyAccessor gets the view through setEmptyViewInternal
        // instead of AbsListView.setEmptyView.
        if (getRefreshableView() instanceof ScrollEmptyAccessor) {
            ((ScrollEmptyAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
        } else {
            getRefreshableView().setEmptyView(newEmptyView);
        }
        emptyView = newEmptyView;
    }

    /**
     * Final, and separate from AbsListView's method: it only stores the listener that onScroll and
     * onScrollStateChanged forward to, so the list keeps this object registered.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public final OnLastItemVisibleListener getOnLastItemVisibleListener() {
        return onLastItemVisibleListener;
    }

    /**
     * Lets the last-item listener be told again the next time the last item shows.
     */
    public void reset() {
        lastItemVisibleNotified = false;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the visible range reaches the second-to-last item or later. For example, 20
        // items with firstVisibleItem 15 and 4 visible give 19 >= 19. An empty list never counts.
        lastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        // Leaving the end clears the notified flag, so the next return notifies again; while the
        // end stays in view, repeated onScroll calls notify only once.
        if (!lastItemVisible) {
            lastItemVisibleNotified = false;
        } else if (!lastItemVisibleNotified) {
            notifyLastItemVisible();
        }
        if (null != onScrollListener) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Coming to rest with the end in view notifies even if onScroll already did, so one scroll
        // can notify twice.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisible) {
            notifyLastItemVisible();
        }
        if (null != onScrollListener) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void notifyLastItemVisible() {
        lastItemVisibleNotified = true;
        if (null != onLastItemVisibleListener) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        T view = getRefreshableView();
        // An empty list counts as ready to pull at either end.
        if (view.getCount() == 0) {
            return true;
        }
        // Ready only when position 0 is shown and its top is not above the list's top;
        // getChildAt(0) is the first visible child, not the adapter's first item.
        if (view.getFirstVisiblePosition() == 0) {
            View firstVisibleChild = view.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= view.getTop();
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        T view = getRefreshableView();
        int count = view.getCount();
        // An empty list counts as ready to pull at either end.
        if (count == 0) {
            return true;
        }
        if (view.getLastVisiblePosition() == count - 1) {
            // Child indices count from the first visible position, so last minus first visible
            // position is the last child's index; for example, positions 10 to 17 give child 7.
            View lastVisibleChild = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= view.getBottom();
            }
        }
        return false;
    }
}
