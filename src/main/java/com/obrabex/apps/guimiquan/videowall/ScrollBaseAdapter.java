/*
 * Drives thumbnail loading from list scroll events. Every scroll callback records the visible
 * window. That window is loaded once when rows first appear, and again each time scrolling comes
 * to rest. Pending loads are cancelled while the list is dragged or flung. Subclasses supply the
 * per-position load and the cancel.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ScrollBaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private int firstVisibleItem;
    private int visibleItemCount;
    
    private boolean isFirstEnter = true;

    @SuppressWarnings("static-access")
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

        // This runs only once, on the first callback that reports visible rows; every later load
        // waits for the idle state.
        if (isFirstEnter && visibleItemCount > 0) {
            loadImages(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }

    @SuppressWarnings("static-access")
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            {
                loadImages(firstVisibleItem, visibleItemCount);
            }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            {
                cancelLoadTask();
            }
                break;
        }
    }

    private void loadImages(int start, int count) {
        // Loads positions start through start+count-1; start 4 with count 3 loads 4, 5 and 6.
        for (int i = start, j = start + count; i < j; i++) {
            loadImage(i);
        }
    }

    abstract void loadImage(int position);
    
    abstract void cancelLoadTask();
}
