/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which lays out the cells in order. Each
 * header gets one row of columns() cells, then come the adapter's items, then filler cells that
 * finish the last item row when there are footers, then one row per footer. In each header or
 * footer row, the first cell is a FullWidthLayout holding the view at the grid's inner width. The
 * other cells in that row are PlaceholderViews as high as that view, so the row lines up. Adding
 * or removing a header or footer notifies the wrapper, and the wrapper forwards the wrapped
 * adapter's change events.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that, like a ListView, can hold header views above its items and footer views below
 * them, each spanning a whole row. Positions handed to listeners count the header rows' cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The order in these lists is the order of the rows.
     */
    private List<View> headerViews = new ArrayList<View>();
    private List<View> footerViews = new ArrayList<View>();
    private HeaderFooterAdapter wrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        notifyWrapper();
    }

    public void addFooterView(View v) {
        // callers set the footer's height right after adding it, so it gets the holder's params here
        if (v.getLayoutParams() == null) {
            // FrameLayout params match the FullWidthLayout that will hold the view.
            v.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        footerViews.add(v);
        notifyWrapper();
    }

    public boolean removeFooterView(View v) {
        // Only an actual removal refreshes the grid.
        boolean removed = footerViews.remove(v);
        if (removed) {
            notifyWrapper();
        }
        return removed;
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is made for each adapter. It reads the header and footer lists on every
        // call, so views added before or after setAdapter are both picked up.
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    private void notifyWrapper() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        // A column count of 0 or less is treated as 1, so the cell arithmetic never divides by
        // zero.
        return n > 0 ? n : 1;
    }

    /**
     * Holds a header or footer view at the grid's full width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's width minus its padding instead of the cell's width, so the held
            // view spans every column.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header or footer, as high as the view of its row.
     */
    private static class PlaceholderView extends View {
        private final View rowView;

        PlaceholderView(Context context, View rowView) {
            super(context);
            this.rowView = rowView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the height of its row's view, which sits in that row's first cell. A filler
            // cell with no row view is 0 high.
            int height = rowView == null ? 0 : rowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Changes in the wrapped adapter are passed on, so the grid refreshes just as it would
            // without the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Each header takes a whole row; 2 headers in 3 columns are 6 cells.
            return headerViews.size() * columns();
        }

        /** adapter items plus empty cells that fill their last row */
        private int itemCells() {
            int count = adapter.getCount();
            int n = columns();
            // Filler cells are added only when footers follow, so the footers start on a fresh
            // row. For example, 7 items in 3 columns become 9 cells; with no footers, the last row
            // stays short.
            return footerViews.isEmpty() || count % n == 0 ? count : count + n - count % n;
        }

        @Override
        public int getCount() {
            // For example, 2 headers, 7 items and 1 footer in 3 columns give 6 + 9 + 3 = 18 cells.
            return headerCells() + itemCells() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int itemPos = position - headerCells();
            // Only real items map to the wrapped adapter. Header, filler and footer cells have no
            // item and an id of -1.
            if (itemPos >= 0 && itemPos < adapter.getCount()) {
                return adapter.getItem(itemPos);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int itemPos = position - headerCells();
            if (itemPos >= 0 && itemPos < adapter.getCount()) {
                return adapter.getItemId(itemPos);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header, filler and footer cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPos = position - headerCells();
            // Header, filler and footer cells can't be clicked or selected.
            return itemPos >= 0 && itemPos < adapter.getCount() && adapter.isEnabled(itemPos);
        }

        @Override
        public int getViewTypeCount() {
            // Non-item cells use ITEM_VIEW_TYPE_IGNORE, so they need no extra view type and their
            // views are not recycled.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int itemPos = position - headerCells();
            if (itemPos >= 0 && itemPos < adapter.getCount()) {
                return adapter.getItemViewType(itemPos);
            }
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int n = columns();
            int headerCells = headerCells();
            if (position < headerCells) {
                // position / n picks the header row and position % n the column. For example,
                // position 4 in 3 columns is header 1, column 1, which is a placeholder.
                return rowCell(headerViews.get(position / n), position % n, parent);
            }
            int itemPos = position - headerCells;
            if (itemPos < adapter.getCount()) {
                // convertView only reaches the wrapped adapter here; header, filler and footer
                // cells build new views every time.
                return adapter.getView(itemPos, convertView, parent);
            }
            int footerPos = position - headerCells - itemCells();
            // A negative value means the position falls in the filler after the last item.
            if (footerPos < 0) {
                return new PlaceholderView(parent.getContext(), null);
            }
            // For example, with 6 header cells, 9 item cells and 3 columns, position 16 is footer
            // position 1, which is footer 0, column 1.
            return rowCell(footerViews.get(footerPos / n), footerPos % n, parent);
        }

        private View rowCell(View rowView, int column, ViewGroup parent) {
            if (column != 0) {
                return new PlaceholderView(parent.getContext(), rowView);
            }
            // A view can have only one parent at a time. Since a new holder is built on every
            // getView, the view is first taken out of its previous holder.
            if (rowView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rowView.getParent()).removeView(rowView);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(rowView);
            return holder;
        }
    }
}
