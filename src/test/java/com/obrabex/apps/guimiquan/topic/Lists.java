/*
 * Test helpers for the topic and group screens: they find a screen's list, read the texts of its
 * rows and views, and tap or long-press rows, menu items and alert buttons. Rows are read by
 * asking the list's adapter for a fresh view of each position, so rows scrolled off screen are
 * seen as well. Text matching is exact, on whole strings, and a missing text fails with an
 * AssertionError listing everything the list holds. Clicks that may load something are followed by
 * a StandIn.waitFor whose condition is always true.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Reading and tapping list rows, menus and alerts of the topic and group screens in tests. */
public final class Lists {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Lists() {
    }

    /** The list inside the pull-to-refresh view id, once the screen shows it (fragments come after a load). */
    public static ListView list(final Activity screen, final int id) throws Exception {
        // Waits until the id resolves at all, because on some screens it sits in a fragment that
        // is added only after a load.
        StandIn.waitFor(() -> screen.findViewById(id) != null);
        // The id names the pull-to-refresh wrapper; the ListView that holds the rows is the one
        // inside it.
        return ((ScrollListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The texts of every row the list's adapter holds, shown or scrolled off. */
    public static List<String> rows(AbsListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the list has been filled, gives an empty result instead of a
        // NullPointerException.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView is called with no view to reuse, so it builds a detached row for every
            // position, shown on screen or not.
            texts.addAll(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** The texts of the visible text views under a row (rows off screen are not attached, so not "shown"). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is GONE or INVISIBLE contributes nothing, and neither do any of its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty text views are skipped, so only visible, non-empty strings are collected, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the first row of the list that shows text. */
    public static void click(AbsListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        // Stops at the first match; contains works on whole strings, so "a" does not match a row
        // that only shows "ab".
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                // The click carries a freshly built row and the adapter's id for that position,
                // which is what the list's item-click listener receives.
                list.performItemClick(row, i, adapter.getItemId(i));
                StandIn.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Long-presses the last row of the list that shows text (the first may be the head's pinned copy). */
    public static void longPress(ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        // Scans from the end, so when a row also appears earlier (as a pinned copy in the head)
        // the last copy is the one pressed.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                // Calls the long-click listener directly instead of going through a touch; a list
                // with no listener set would throw here.
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
                StandIn.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Taps item of the menu dialog that shows last. */
    public static void menu(String item) throws Exception {
        // The latest dialog is taken to be the menu just opened; its list is then matched by item
        // text like any other list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click((ListView) dialog.findViewById(R.id.gmq_menu_dialog_listview), item);
    }

    /** Confirms the alert that shows last. */
    public static void ok() throws Exception {
        // Taps the confirm button of the most recent dialog, the same id used by the talk
        // settings' clear dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        StandIn.waitFor(() -> true);
    }

    /** The first row of the list that shows text. */
    public static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row returned is a detached copy built by the adapter; clicking a child of it
            // runs whatever listeners the adapter bound for that position.
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /**
     * Returns the screen so a call can be passed straight to StandIn.next to get the screen the
     * tap opened.
     */
    public static Activity click(Activity screen, int id) {
        StandIn.tap(screen.findViewById(id));
        return screen;
    }


    /** Clicks the shown view with text. */
    public static void click(Activity screen, String text) throws Exception {
        // Finds a view showing exactly this text anywhere in the window; on failure the message
        // lists every text the window shows.
        View view = StandIn.textView(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not in " + StandIn.texts(screen.getWindow().getDecorView()));
        }
        view.performClick();
        StandIn.waitFor(() -> true);
    }
}
