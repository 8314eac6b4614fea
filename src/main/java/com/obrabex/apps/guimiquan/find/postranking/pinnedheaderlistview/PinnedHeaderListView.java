/*
 * Draws a pinned copy of the top section's header over the list. Each scroll finds the section,
 * gets its header view from SectionedBaseAdapter, measures it and works out how far the next
 * header pushes it up. dispatchDraw then paints it above the rows. onTouchEvent turns taps on the
 * pinned header into header clicks, and OnItemClickListener converts raw list positions into
 * section and in-section positions. Both subtract the list's own header views and unwrap a
 * HeaderViewListAdapter.
 */
package com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the top section drawn pinned
 * at its top; the next section's header pushes it out. Clicks report section and position.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The caller's scroll listener; the list's own listener is always this view, as set in the
     * constructors.
     */
    private OnScrollListener onScrollListener;
    private View.OnClickListener onHeaderClickListener;
    private View currentHeader;
    /**
     * View type of the cached header, used to decide whether currentHeader can be handed back to
     * the adapter for reuse.
     */
    private int currentHeaderViewType = -1;
    private int currentSection;
    /**
     * 0 or negative: how far above the top the pinned header is drawn.
     */
    private float headerOffset;
    /**
     * Y of the last down that landed in the pinned header, or Float.MAX_VALUE when the last down
     * landed elsewhere.
     */
    private float downY;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Registers through super so this view always receives scroll callbacks; the override
        // below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Does not replace this view as the listener; onScroll and onScrollStateChanged forward to
        // the stored one.
        onScrollListener = listener;
    }

    public void setOnHeaderClickListener(View.OnClickListener listener) {
        onHeaderClickListener = listener;
    }

    /** The section whose header is pinned now. */
    public int getCurrentSection() {
        // Only updated when onScroll finds an adapter row at the top.
        return currentSection;
    }

    private SectionedBaseAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter this way once header or footer views are added.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        SectionedBaseAdapter adapter = getSectionedAdapter();
        // Converts to an adapter position by dropping the list's own header rows.
        int first = firstVisibleItem - getHeaderViewsCount();
        // A list header or footer at the top, no visible rows, or no sectioned adapter means
        // nothing is pinned.
        if (adapter == null || first < 0 || first >= adapter.getCount() || visibleItemCount == 0) {
            currentHeader = null;
            headerOffset = 0;
            invalidate();
            return;
        }
        currentSection = adapter.getSectionForPosition(first);
        // Position of the section's header row. For position 7 lying 2 rows into its section it is
        // 7 - 2 - 1 = 4; if position 7 is itself a header, its in-section value of -1 gives 7.
        int viewType = adapter.getItemViewType(first - adapter.getPositionInSectionForPosition(first) - 1);
        // Passes the old view for reuse only when its view type matches.
        currentHeader = adapter.getSectionHeaderView(currentSection, viewType == currentHeaderViewType ? currentHeader : null, this);
        currentHeaderViewType = viewType;
        // The header is not a child, so list layout never measures it; it is measured here on
        // every scroll.
        measureHeader();
        headerOffset = 0;
        // The next section's header row pushes the pinned one up as it reaches it.
        for (int i = first + 1; i < first + visibleItemCount && i < adapter.getCount(); i++) {
            if (adapter.isSectionHeader(i)) {
                // first is at least 0 here, so child 0 is adapter row first and i - first is the
                // child index.
                View next = getChildAt(i - first);
                if (next != null && next.getTop() < currentHeader.getMeasuredHeight()) {
                    // Example: a header 60 px tall and a next header whose top is at 45 px give
                    // -15, so the pinned header is drawn 15 px higher and looks pushed.
                    headerOffset = next.getTop() - currentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void measureHeader() {
        // Exact width inside the list's padding, and whatever height the header asks for.
        int width = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        currentHeader.measure(width, height);
        currentHeader.layout(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so that it sits on top of them.
        super.dispatchDraw(canvas);
        if (currentHeader != null) {
            int saveCount = canvas.save();
            // Shifts by the left padding and the push offset; the clip keeps drawing within the
            // header's own height.
            canvas.translate(getPaddingLeft(), headerOffset);
            canvas.clipRect(0, 0, getWidth(), currentHeader.getMeasuredHeight());
            currentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /** A tap on the pinned header goes to the header click listener instead of the row below. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Reset on every down, so an up inside the header after a down elsewhere does not
            // count as a click.
            downY = Float.MAX_VALUE;
        }
        if (currentHeader != null && onHeaderClickListener != null
                && ev.getY() < currentHeader.getMeasuredHeight() + headerOffset) {
            // Consuming the down inside the header keeps the row beneath it from being pressed.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                return true;
            }
            // Both the down and the up must fall inside the header; a gesture that ends outside it
            // goes to the list.
            if (ev.getAction() == MotionEvent.ACTION_UP && downY < currentHeader.getMeasuredHeight() + headerOffset) {
                onHeaderClickListener.onClick(currentHeader);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
        // Takes the sectioned listener type; the inherited setter still accepts plain listeners.
        super.setOnItemClickListener(listener);
    }

    /** Reports item rows with their section and position there, header rows as section clicks. */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            // The cast assumes the listener is attached to a PinnedHeaderListView.
            PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
            SectionedBaseAdapter adapter = listView.getSectionedAdapter();
            int position = rawPosition - listView.getHeaderViewsCount();
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            int inSection = adapter.getPositionInSectionForPosition(position);
            // -1 marks a section header row.
            if (inSection == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
