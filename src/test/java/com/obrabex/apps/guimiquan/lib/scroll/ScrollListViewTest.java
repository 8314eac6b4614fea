/*
 * Checks ScrollListView's load-more logic with no server. A plain activity hosts the list, an
 * ArrayAdapter gives it three rows, and a listener counts top and bottom actions. scrollToEnd
 * calls onScroll directly; the tests then report each page's outcome through onBottomActionSuccess
 * or onBottomActionFailed and check the counts and the footer text.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Paging of the pull-to-refresh list: reaching the last item asks for the next page once, again
 * only after that page arrived, never after an empty page, and again after a failed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScrollListViewTest {

    private ScrollListView list;
    /**
     * JUnit creates a new instance for each test, so both counters start at 0.
     */
    private int bottomActions;
    private int topActions;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ScrollListView(activity);
        list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        list.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                topActions++;
            }

            @Override
            public void onBottomAction() {
                bottomActions++;
            }
        });
    }

    private void scrollToEnd() {
        ListView lv = list.getRefreshableView();
        // Calls onScroll as the list would, with first visible 0, 3 visible and 4 in total. The
        // tests treat this as reaching the end of the list.
        list.onScroll(lv, 0, 3, 4);
    }

    private String footText() {
        // The footer text shows the paging state. It is compared against string resources, so the
        // wording can change without breaking the tests.
        return ((TextView) list.getVisibleFooterLayout().getView()
                .findViewById(R.id.pull_to_visible_scroll_foot_text)).getText().toString();
    }

    @Test
    public void lastItemAsksForOnePageAtATime() {
        scrollToEnd();
        // A second end-of-list scroll while the first request is pending does not ask again.
        scrollToEnd();
        assertEquals(1, bottomActions);

        // A page of 3 items ends the pending request, so the next end scroll asks for one more
        // page.
        list.onBottomActionSuccess(3);
        scrollToEnd();
        assertEquals(2, bottomActions);
    }

    @Test
    public void emptyPageEndsPaging() {
        scrollToEnd();
        // A page of 0 items ends paging: later scrolls ask for nothing, and the footer shows the
        // complete label.
        list.onBottomActionSuccess(0);
        scrollToEnd();
        assertEquals(1, bottomActions);
        assertEquals(list.getContext().getString(
                R.string.pull_lodmore_scroll_visible_foot_loading_complete_Label), footText());
    }

    @Test
    public void failedPageIsAskedForAgain() {
        scrollToEnd();
        // A failure shows the failed label and leaves no request pending.
        list.onBottomActionFailed();
        assertEquals(list.getContext().getString(
                R.string.pull_lodmore_scroll_visible_foot_loading_failed_Label), footText());
        // Going idle after the failure asks again with no new onScroll call, which is the second
        // bottom action.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, bottomActions);
        // Paging never fires the top action.
        assertEquals(0, topActions);
    }
}
