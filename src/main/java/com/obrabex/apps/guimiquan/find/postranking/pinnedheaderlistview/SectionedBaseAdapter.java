/*
 * Turns a list of sections into the flat positions a ListView asks for, where each section is a
 * header row plus getCountForSection items. Every flat-position method walks the sections from the
 * start and adds one header row per section, so each lookup costs time linear in the section
 * count. A header row answers -1 as its in-section position. getItem, getItemId, getView and
 * getItemViewType use that -1 to send the call either to the header methods or to the per-section
 * item methods. Header view types are shifted past item view types so the two ranges never
 * overlap.
 */
package com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is one header row followed by its item rows.
 * Subclasses answer per section; this class maps the flat list positions onto them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Override together with getItemViewTypeCount when item rows use more than one layout.
     */
    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The + 1 counts the header row; for sections of 2 and 3 items the total is 3 + 4 = 7.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /** The section the flat position lies in. */
    public final int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return 0;
    }

    /** The item's position within its section, or -1 for a section header row. */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Subtracting the section start, and one more for the header, gives -1 on the
                // header row. With sections of 2 and 3 items, position 4 has start 3 and returns 4
                // - 3 - 1 = 0, the first item of section 1.
                return position - start - 1;
            }
            start = end;
        }
        return 0;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public final Object getItem(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection == -1 ? null : getItem(getSectionForPosition(position), inSection);
    }

    @Override
    public final long getItemId(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection == -1 ? 0 : getItemId(getSectionForPosition(position), inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    /** Item types come first, header types follow them. */
    @Override
    public final int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection == -1) {
            // With 2 item types, a header of type 0 gets type 2. Subclasses must keep item types
            // below getItemViewTypeCount and header types below getSectionHeaderViewTypeCount so
            // every value stays under getViewTypeCount.
            return getItemViewTypeCount() + getSectionHeaderViewType(section);
        }
        return getItemViewType(section, inSection);
    }

    @Override
    public final int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }
}
