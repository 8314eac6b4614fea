/*
 * Drives the shop channel end to end under Robolectric. After signing in through
 * GmsDetailActivityTest's helper, it starts ShopChannelActivityV2 and waits for the class list to
 * fill. It then dismisses the first-visit notice and clicks one class row. Last, it checks that
 * the activity started by that click lists that class's posts under a title naming the class.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.guimishuo.FeedScreens;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivityTest;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop channel: its classes from the settings, then one class's shop posts. */
@RunWith(RobolectricTestRunner.class)
public class ShopChannelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void classesAndAClassPosts() throws Exception {
        GmsDetailActivityTest.signIn(standIn);
        // A plain activity is built only so the Intent has a Context to name ShopChannelActivityV2
        // from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShopChannelActivityV2 shop = Robolectric.buildActivity(ShopChannelActivityV2.class,
                new Intent(from, ShopChannelActivityV2.class)).setup().get();
        ListView classes = (ListView) shop.findViewById(R.id.guimi_shop_list);
        // The classes load asynchronously, so the test polls until the adapter exists and holds at
        // least one row; asserting earlier would see an empty list.
        StandIn.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 0);
        assertTrue(StandIn.texts(shop.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("情感", "美妆")));
        // the first visit's notice
        FeedScreens.confirm();
        android.view.View row = FeedScreens.rowShowing(classes, "情感");
        // performItemClick needs the row's adapter position, so it is taken from the row view
        // found by its text; the click then lands on that class.
        classes.performItemClick(row, classes.getPositionForView(row), 0);
        // StandIn.next takes the activity the shop started from the click, and the instanceof
        // check confirms which screen opened.
        Activity page = StandIn.next(shop);
        assertTrue(page instanceof ShopChannelCommonActivity);
        // The posts' ListView sits inside a ScrollListView, so the rows are read from
        // getRefreshableView.
        ListView posts = ((ScrollListView) page.findViewById(R.id.common_item_scrollListView)).getRefreshableView();
        StandIn.waitFor(() -> FeedScreens.rowShowing(posts, "闺蜜小店上新：手工香皂") != null);
        assertEquals("情感", ((android.widget.TextView) page.findViewById(R.id.title_txt)).getText().toString());
    }
}
