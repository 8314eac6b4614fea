/*
 * Static helpers that read the profile, zone and search screens without relying on what is on
 * screen. Rows are built straight from a list's adapter with no convertView, laid out 480 wide,
 * and walked depth first for the texts of their visible text views; rows, texts and find build on
 * row and shown. openZone starts a zone page the way the app does and waits for it to load.
 * freshTips clears Tip's remembered last message through reflection so a toast repeated from an
 * earlier test still shows.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.ActivityJump;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the profile, zone and search tests read from their lists. */
public final class ProfileScreens {

    /**
     * Only static helpers; there are no instances.
     */
    private ProfileScreens() {
    }

    /** Opens the page of uid as every profile link does, through ActivityJump, and waits for her name. */
    public static ZoneActivity openZone(String uid) throws Exception {
        // A bare activity is set up only to start the zone page from, with 0 as the last argument.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJump.startActivityToZoneMain(from, uid, 0);
        ZoneActivity zone = (ZoneActivity) StandIn.next(from);
        // The page counts as loaded once its title text is non-empty, which happens after the
        // profile arrives.
        StandIn.waitFor(() -> text(zone, R.id.activity_zone_title_txt).length() > 0);
        return zone;
    }

    /** Forgets the last tips: Tip drops a text shown again within 3 s, also across tests. */
    public static void freshTips() throws Exception {
        // Both fields are static, hence the null target; the message is cleared and the resource
        // id set to -1.
        for (String field : new String[] {"_lastMsg", "_lastResId"}) {
            java.lang.reflect.Field f = com.obrabex.libs.common.ui.Tip.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("_lastMsg") ? "" : (Object) (-1));
        }
    }

    public static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a text view.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row of the list (headers and footers left out) as its texts, laid out 480 wide. */
    public static List<List<String>> rows(ListView list) {
        // Positions run from after the headers up to before the footers; a list with no adapter
        // gives an empty list.
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(shown(row(list, i)));
        }
        return rows;
    }

    /** The view of the list's row at position (headers counted), laid out 480 wide. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view, so the result never depends on
        // which cells are on screen or reused.
        View row = list.getAdapter().getView(position, null, list);
        // Exactly 480 wide with an unspecified height, so the row takes its natural height before
        // layout.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    /** The position (headers counted) of the first row showing text, or -1. */
    public static int find(ListView list, String text) {
        // Unlike rows, this counts from 0 with headers and footers included, so the index can be
        // passed to row.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shown(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the visible text views under view (which need not be attached), in order. */
    public static List<String> shown(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is invisible or gone hides its whole subtree, and none of its texts are
        // taken.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; a text view's own text comes before its children's, in depth
        // first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** All the rows' texts, one list. */
    public static List<String> texts(ListView list) {
        // The rows' texts are joined in row order, with headers and footers left out as in rows.
        List<String> texts = new ArrayList<String>();
        for (List<String> row : rows(list)) {
            texts.addAll(row);
        }
        return texts;
    }
}
