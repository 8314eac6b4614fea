/*
 * Lays out labels as a grid of TableRows inside a TableLayout, labelColumnsCnt cells per row. The
 * cells draw from one or more LabelDataViewMaps placed end to end, plus an optional header cell
 * first and tail cell last. renderAllLabels clears the table, counts every cell, fills the
 * complete rows itself and hands any partial row to theLastLow. Each cell has a global position,
 * which getReferLabelDataViewMap and getPositionInList turn into a map and an index in that map's
 * list, skipping the header slot. Header, tail and listener settings take effect on the next
 * renderAllLabels, because views read them when created.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 标签视图渲染器
 */
public class LabelViewRenderer {

    private Activity activity;
    private TableLayout tableLayout;
    private OnItemClickListener onItemClickListener = null;
    private List<LabelDataViewMap> labelDataViewMapList;
    // 一行多少列label
    private int labelColumnsCnt;

    /**
     * A resource id of 0 means no header or tail; each count is then 0, otherwise 1. totalCnt
     * includes both and is recomputed on every render.
     */
    private int headerResId;
    private int tailResId;
    private int headerCnt;
    private int tailCnt;
    private int totalCnt;

    private LayoutInflater inflater;
    
    public LabelViewRenderer(Activity activity, LabelDataViewMap labelDataViewMap, 
            TableLayout tableLayout, int labelColumnsCnt) {
        this.activity = activity;
        
        labelDataViewMapList = new ArrayList<LabelDataViewMap>();
        labelDataViewMapList.add(labelDataViewMap);
        
        this.tableLayout = tableLayout;
        this.labelColumnsCnt = labelColumnsCnt;
        inflater = LayoutInflater.from(activity);
    }

    public LabelViewRenderer(Activity activity, List<LabelDataViewMap> labelDataViewMapList, 
            TableLayout tableLayout, int labelColumnsCnt) {
        this.activity = activity;
        this.labelDataViewMapList = labelDataViewMapList;
        this.tableLayout = tableLayout;
        this.labelColumnsCnt = labelColumnsCnt;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Worked case with 4 columns, 9 labels and no header or tail: totalCnt 9, rowCnt 2,
     * lastRowColumns 1. Two full rows hold positions 0 to 7, and theLastLow puts position 8 in a
     * third row. labelColumnsCnt must be positive, since zero throws ArithmeticException in the
     * division.
     */
    public void renderAllLabels() {
        tableLayout.removeAllViews();
        
        totalCnt = getTotalItemCnt();

        int rowCnt = totalCnt / labelColumnsCnt;
        int lastRowColumns = totalCnt % labelColumnsCnt;

        for (int i = 0; i < rowCnt; i++) {
            TableRow tr = new TableRow(activity);
            tr.setOrientation(TableRow.HORIZONTAL);
            for (int j = 0; j < labelColumnsCnt; j++) {
                // With a header, cell 0 of row 0 is the header, and the loop moves on without
                // adding a label there.
                if (i == 0 && j == 0) {
                    if (headerResId != 0) {
                        addHeaderIfNeed(tr);
                        continue;
                    }
                }
                
                int itemPosition = i * labelColumnsCnt + j;

                // The tail takes the final slot here only when the last row is full; otherwise
                // theLastLow places it. In both cases it sits at position totalCnt - 1.
                if (itemPosition == totalCnt - 1 && lastRowColumns == 0) {
                    if (tailResId != 0) {
                        addTailIfNeed(tr);
                        continue;
                    }
                }
                addViewToTableRow(tr, itemPosition);
            }
            addTableRow(tableLayout, tr);
        }
        theLastLow(rowCnt, lastRowColumns);
    }

    /**
     * Builds the trailing partial row, if any. The header goes first when there were no full rows,
     * and the tail fills the last used column. When this is the only row (rowCnt 0), it is padded
     * to labelColumnsCnt with invisible copies of the first map's item layout, which still take
     * space. For example, 2 labels in 4 columns gain 2 blank cells.
     */
    private void theLastLow(int rowCnt, int lastRowColumns) {
        if (lastRowColumns > 0) {
            TableRow tableRow = new TableRow(activity);
            tableRow.setOrientation(TableRow.HORIZONTAL);
            int j = 0;
            for (; j < lastRowColumns; j++) {
                if (rowCnt == 0 && j == 0) {
                    if (headerResId != 0) {
                        addHeaderIfNeed(tableRow);
                        continue;
                    }
                }
                if (j == lastRowColumns - 1 && tailResId != 0) {
                    addTailIfNeed(tableRow);
                    continue;
                }
                int itemPosition = rowCnt * labelColumnsCnt + j;
                addViewToTableRow(tableRow, itemPosition);
            }

            if (rowCnt <= 0) {
                for (; j < labelColumnsCnt; j++) {
                    View view = createLabelView(labelDataViewMapList.get(0).getItemViewResId(), 
                            tableRow, null, false, true, j);
                    tableRow.addView(view);
                }

            }
            addTableRow(tableLayout, tableRow);
        }
    }

    /**
     * Positions that fall in no map, or beyond that map's list, add nothing for the cell.
     */
    private void addViewToTableRow(TableRow tr, int itemPosition) {
        LabelDataViewMap referLDVMap = getReferLabelDataViewMap(itemPosition);
        if (referLDVMap == null) {
            return;
        }
        int position = getPositionInList(itemPosition);
        
        if (referLDVMap.getLabelList() == null
                || position >= referLDVMap.getLabelList().size()) {
            return;
        }
        
        addLabelItemView(referLDVMap.getLabelList().get(position), 
                referLDVMap.getSelectedLabelSet(), referLDVMap.getItemViewResId(), 
                tr, itemPosition);
    }

    /**
     * Walks running totals that start after the header slot. With headerCnt 1 and lists of sizes 3
     * and 5, positions 1 to 3 map to the first list and 4 to 8 to the second; anything later
     * returns null.
     */
    private LabelDataViewMap getReferLabelDataViewMap(int itemPosition) {
        int preCnt = headerCnt;
        for (int i = 0; i < labelDataViewMapList.size(); i++) {
            LabelDataViewMap curLDVMap = labelDataViewMapList.get(i);
            preCnt = preCnt + curLDVMap.getLabelList().size();
            if (itemPosition < preCnt) {
                return curLDVMap;
            }
        }
        return null;

    }

    /**
     * Same walk, returning the index inside the matching list; in the example above, position 5
     * gives 1. It is only called after getReferLabelDataViewMap found a map, so addViewToTableRow
     * never reaches the fallback.
     */
    private int getPositionInList(int itemPosition) {
        int preCnt = headerCnt;
        for (int i = 0; i < labelDataViewMapList.size(); i++) {
            LabelDataViewMap curLDVMap = labelDataViewMapList.get(i);
            preCnt = preCnt + curLDVMap.getLabelList().size();
            if (itemPosition < preCnt) {
                return itemPosition - (preCnt - curLDVMap.getLabelList().size());
            }
        }

        return totalCnt - 1;

    }

    private int getTotalItemCnt() {
        
        // Header and tail each count as one cell alongside every label.
        int result = headerCnt + tailCnt;

        for (int i = 0; i < labelDataViewMapList.size(); i++) {
            result += labelDataViewMapList.get(i).getLabelList().size();
        }
        return result;
    }

    private void addHeaderIfNeed(TableRow tr) {
        if (headerResId != 0) {
            View view = inflater.inflate(headerResId, tr, false);
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Header clicks report position 0.
                        onItemClickListener.onItemClick(tableLayout, v, 0);
                    }
                });
            }
            else {
                view.setClickable(false);
            }
            
            tr.addView(view);
        }
    }

    private void addTailIfNeed(TableRow tr) {
        if (tailResId != 0) {
            View view = inflater.inflate(tailResId, tr, false);
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tail clicks report the last position.
                        onItemClickListener.onItemClick(tableLayout, v, totalCnt - 1);
                    }
                });
            }
            else {
                view.setClickable(false);
            }
            tr.addView(view);
        }
    }

    /**
     * A resId of 0 resets headerCnt, so a header that was set is removed again.
     */
    public void setHeaderView(int resId) {
        headerResId = resId;
        if (headerResId != 0) {
            headerCnt = 1;
        } else {
            headerCnt = 0;
        }
    }
    
    /**
     * Same 0-or-1 rule as setHeaderView.
     */
    public void setTailView(int resId) {
        tailResId = resId;
        if (tailResId != 0) {
            tailCnt = 1;
        } else {
            tailCnt = 0;
        }
    }

    private void addLabelItemView(LabelEntity labelEntity, Set<LabelEntity> selectedLabelSet,
            int viewResId, TableRow tr, int position) {
        // Selection is decided by membership in the map's set, so it depends on LabelEntity's
        // equals and hashCode.
        View view = createLabelView(viewResId, tr, labelEntity, selectedLabelSet.contains(labelEntity), false, position);
        tr.addView(view);
    }
    private void addTableRow(TableLayout tableLayout, TableRow tr) {
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tableLayout.addView(tr, rowParams);
    }

    /**
     * The click listener goes on the label text and remove views rather than the root, and both
     * carry the LabelEntity as their tag, which click handlers read back. The remove view is shown
     * only for removable labels. An empty cell returns invisible before the entity is touched, so
     * a null entity is allowed only in that case.
     */
    private View createLabelView(int labelResId, ViewGroup parent, LabelEntity labelEntity,
            boolean selected, boolean isEmpty, final int position) {
        View view = inflater.inflate(labelResId, parent, false);
        if (isEmpty){
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        View.OnClickListener onClickListener = null;
        // The listener field is checked only here, so a listener set after rendering does not
        // reach existing views until the next render.
        if (onItemClickListener != null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(tableLayout, v, position);
                }
            };
        }
        TextView txtView = (TextView) view.findViewById(R.id.label_txt);
        if (txtView != null) {
            txtView.setTag(labelEntity);
            txtView.setText(labelEntity.getName());
            renderSingleLabel(txtView, selected);
            
            if (onClickListener != null) {
                txtView.setOnClickListener(onClickListener);
            }
            else {
                // Without a listener the text is made neither clickable nor focusable; the remove
                // view is left as inflated.
                txtView.setClickable(false);
                txtView.setFocusable(false);
            }
        }
        View removeView = view.findViewById(R.id.label_remove_btn);
        if (removeView != null) {
            removeView.setTag(labelEntity);

            if (labelEntity.isRemovable()) {
                removeView.setVisibility(View.VISIBLE);
            }
            else {
                removeView.setVisibility(View.GONE);
            }

            if (onClickListener != null) {
                removeView.setOnClickListener(onClickListener);
            }
        }
        
        return view;
    }
    
    public static void renderSingleLabel(View labelView, boolean selected) {
        if (selected) {
            labelView.setSelected(true);
        } else {
            labelView.setSelected(false);
        }
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    
    /**
     * Holds the caller's list and set by reference, so later changes to them show on the next
     * render.
     */
    public static class LabelDataViewMap {
        
        private List<LabelEntity> labelList;
        private Set<LabelEntity> selectedLabelSet;
        private int itemViewResId;
        
        public LabelDataViewMap(List<LabelEntity> labelList, Set<LabelEntity> selectedLabelSet,
                int itemViewResId) {
            this.labelList = labelList;
            this.selectedLabelSet = selectedLabelSet;
            this.itemViewResId = itemViewResId;
        }
        
        public Set<LabelEntity> getSelectedLabelSet() {
            return selectedLabelSet;
        }
        public List<LabelEntity> getLabelList() {
            return labelList;
        }
        public int getItemViewResId() {
            return itemViewResId;
        }
    }
    
    /**
     * position is the global cell index, counting the header slot.
     */
    public interface OnItemClickListener {
        public void onItemClick(TableLayout tableLayout, View view, int position);
    }
}
