/*
 * Scroll state is kept as pixel offsets, and onLayout rebuilds child positions from it. Touch
 * events feed a GestureDetector. Its drag callback adds to nextX and its fling callback starts the
 * Scroller, and both then request layout. Each layout clamps nextX to 0..maxX and turns the change
 * into dx. It then recycles children pushed fully off either side, adds adapter views at the open
 * edges, and places the children from displayOffset. While the Scroller runs, every layout posts
 * another requestLayout, so a fling animates frame by frame.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's items out left to right and scrolls sideways by drag and fling.
 * Only the items in view are attached; items leaving the view are kept for reuse. scrollTo(x)
 * moves the list so that x pixels of it lie left of the view, and a tap on an item reaches the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The attached children are adapter positions leftViewIndex+1 to rightViewIndex-1, so
     * leftViewIndex is the position just left of the first child and rightViewIndex the one just
     * right of the last.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * currentX is the offset last laid out, and nextX is the offset the next layout moves to.
     * Drags and the Scroller write only nextX.
     */
    private int currentX;
    private int nextX;
    /**
     * maxX stays at Integer.MAX_VALUE until the last adapter item has been added, so scrolling is
     * unbounded on the right until the end is known.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * This is the x of the first attached child's left edge, relative to this view.
     */
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gesture;
    /**
     * Views removed from either side wait here and are passed to getView as the convert view, so
     * the adapter can rebind them.
     */
    private Queue<View> removedViewQueue = new LinkedList<View>();
    private OnItemClickListener onItemClicked;
    private boolean dataChanged = false;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged only sets a flag, and the next onLayout rebuilds the children at the
            // current offset. onInvalidated instead resets to the start.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * This resets the offsets and indexes and builds a fresh Scroller and GestureDetector. It
     * leaves attached children alone, so callers that need an empty list also call
     * removeAllViewsInLayout.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gesture = new GestureDetector(getContext(), onGesture);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClicked = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so this returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed first so its data changes no longer relayout this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * How far (in pixels) the list is scrolled from its start.
     */
    public int getCurrentX() {
        return currentX;
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without LayoutParams get wrap-content width and match-parent height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // Children are measured at most as large as this view, and their measured widths drive all
        // positioning below.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // After a data change all children are dropped and the indexes reset, but nextX is set
        // back to the old offset. The refill therefore walks from position 0 and places the items
        // shifted by that offset.
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        // While a fling or scrollTo is running, the Scroller's position replaces any drag offset.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping at 0 or maxX also stops the Scroller, so a fling ends at either end of the
        // list.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // dx is how far the children move on screen. Scrolling 30 px further (nextX = currentX +
        // 30) gives dx = -30, which shifts every child 30 px left.
        int dx = currentX - nextX;
        // The order matters. Removal and filling test child edges plus dx, meaning where the
        // children will be after this move, and positionItems applies dx last.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        // A running Scroller needs another frame, so the layout request is posted instead of made
        // from inside layout.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Items are added at the right while the shifted right edge is still inside the view.
        // Reaching the last item fixes maxX: with currentX 0, items ending at 1500 and width 1080,
        // maxX is 420. Content narrower than the view gives a negative value, which is raised to
        // 0.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                maxX = currentX + rightEdge - getWidth();
            }
            if (maxX < 0) {
                maxX = 0;
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Earlier items are added at index 0 while a gap remains on the left, down to position 0.
        // Each one moves displayOffset left by its width, so positioning starts at the new first
        // child.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // Children whose right edge will be at or left of 0 are recycled. displayOffset grows by
        // their width so the next child keeps its place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Children whose left edge will be at or past the width are recycled. rightViewIndex steps
        // back so they are fetched again when scrolled to.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // dx is added only here, after removals and additions have adjusted displayOffset.
            // Children are then laid side by side from that x, top-aligned.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    public synchronized void scrollTo(int x) {
        // This animates from nextX to x through the Scroller, and onLayout reads its position and
        // clamps it to 0..maxX.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector sees every event even when a
        // child handled it. The result is true if either used it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }

    private boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {
            // The x velocity is negated because a leftward swipe has negative velocity but must
            // raise the offset. The fling is bounded to 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    private boolean onDown(MotionEvent e) {
        // A touch down stops any running fling, so touching holds the list in place.
        scroller.forceFinished(true);
        return true;
    }

    private GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, so it adds straight to the
                // offset. Clamping happens in onLayout.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    if (onItemClicked != null) {
                        // Attached child i is adapter position leftViewIndex + 1 + i, so
                        // leftViewIndex 4 and i 2 give position 7. The tap is consumed even when
                        // no child or listener matched.
                        int position = leftViewIndex + 1 + i;
                        onItemClicked.onItemClick(HorizontalListView.this, child, position,
                                adapter.getItemId(position));
                    }
                    break;
                }
            }
            return true;
        }

        private boolean isEventWithinView(MotionEvent e, View child) {
            int[] location = new int[2];
            // Both sides are compared in screen coordinates, using the raw event position and the
            // child's screen location.
            child.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            return e.getRawX() > x && e.getRawX() < x + child.getWidth()
                    && e.getRawY() > y && e.getRawY() < y + child.getHeight();
        }
    };
}
