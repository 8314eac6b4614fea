package com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

    private static final int[] SECTION_SIZES = {2, 1};

    private final SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
        @Override
        public Object getItem(int section, int position) {
            return section + "/" + position;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return SECTION_SIZES.length;
        }

        @Override
        public int getCountForSection(int section) {
            return SECTION_SIZES[section];
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
    };

    @Test
    public void rowsMapToSectionsAndClicksSayWhichWasHit() {
        // rows: header 0, 0/0, 0/1, header 1, 1/0
        assertEquals(5, adapter.getCount());
        assertEquals("0/1", adapter.getItem(2));
        assertEquals(-1, adapter.getPositionInSectionForPosition(3));
        assertEquals(1, adapter.getSectionForPosition(4));
        // header rows take the view types after the item types
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(2, adapter.getViewTypeCount());

        PinnedHeaderListView listView = new PinnedHeaderListView(RuntimeEnvironment.getApplication());
        listView.addHeaderView(new TextView(RuntimeEnvironment.getApplication()));
        listView.setAdapter(adapter);
        final List<String> clicks = new ArrayList<String>();
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                clicks.add("item " + section + "/" + position);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
                clicks.add("section " + section);
            }
        });

        // list positions count the list's own header view first
        listView.performItemClick(null, 3, 0);
        listView.performItemClick(null, 4, 0);
        listView.performItemClick(null, 5, 0);

        assertEquals("[item 0/1, section 1, item 1/0]", clicks.toString());
    }
}
