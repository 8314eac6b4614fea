/*
 * Static helpers that the feed tests use to act on Robolectric screens as a user would, and to
 * read back what rows, menus, dialogs and toasts show. Gestures are MotionEvent sequences sent
 * straight to a list. Each action ends by running the main looper, so work it posted lands before
 * the next assertion. Row texts come from a pre-order walk of visible TextViews, so callers pick a
 * row's texts by their view-tree order.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;

import java.util.ArrayList;
import java.util.List;

/** What the feed tests do as a user on the pull-to-refresh lists, and read from their rows. */
public final class FeedScreens {

    private FeedScreens() {
    }

    /** Pulls the list down from its top past the header and lets go. */
    public static void pullDown(ScrollBase<?> list) {
        // All events share one down time t, and each MOVE's event time is t plus its y. The 14
        // moves from y=120 to y=900 in 60-pixel steps therefore arrive in order, and the UP lands
        // at t+1000 on the last point, a drag of 800 pixels from the DOWN at y=100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        // The explicit measure and layout at a fixed 480×800 make the list place its rows at the
        // new selection within this call, and the idle then runs what that scroll posted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each row of the list (headers and footers left out), as each row shows them. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Header and footer positions are skipped by index, so i runs over data rows only; with
        // one header, no footer and ten posts, the count is 11 and i runs from 1 to 10.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built afresh from the adapter with no view to reuse, so every data row
            // is read whether or not it is on screen, and the list's own children are left alone.
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rows.add(shownTexts(row));
        }
        return rows;
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants' texts
        // are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are dropped, so a row's indices shift when a field has no text; buttons
        // are TextViews too, so their labels are included.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        StandIn.waitFor(done);
    }

    /** Clicks the item of the drop-down menu shown last whose text is label. */
    public static void chooseMenuItem(String label) {
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose((ListView) menu.getContentView().findViewById(com.obrabex.apps.guimiquan.R.id.fddl_list), label);
    }

    private static void choose(ListView items, String label) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The label must equal one whole shown text of an item, because List.contains uses
            // equals: asking for 收藏 does not match an item showing 取消收藏.
            if (shownTexts(items.getAdapter().getView(i, null, items)).contains(label)) {
                // The click gets a freshly built view and uses the position as the id, then idles
                // so the listener's posted work runs.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The text of the last toast (Tip) shown. */
    public static String lastTip() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list until a row that shows text is on screen and returns it, or null. */
    public static View rowShowing(ListView list, String text) {
        return row(list, row -> StandIn.texts(row).contains(text));
    }

    /** Scrolls the list until a row that which accepts is on screen and returns it, or null. */
    public static View row(ListView list, java.util.function.Predicate<View> which) {
        // Each pass first checks the rows now on screen, then selects the next position and lays
        // the list out again at its own size. So position 0 is checked before any scrolling, and
        // the adapter is read again on each pass.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (which.test(list.getChildAt(i))) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            idle();
        }
        return null;
    }

    /** A finger on the text that a row of the list shows (the row scrolled to the list's top), as the list passes it on. */
    public static void tap(ListView list, String text) {
        // Moving the row to the top and laying the list out again can rebind its children, so the
        // row is looked up a second time rather than reusing the first view.
        list.setSelection(list.getPositionForView(rowShowing(list, text)));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View view = StandIn.textView(rowShowing(list, text), text);
        int[] in = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(in);
        view.getLocationInWindow(at);
        // The tap point is the text view's centre relative to the list: with the list at window
        // (0,100) and an 80×30 view at (40,260), x = 40 + 40 = 80 and y = 160 + 15 = 175.
        float x = at[0] - in[0] + view.getWidth() / 2f;
        float y = at[1] - in[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock by 500 ms, so the callbacks the list posts with a delay
        // after the touch run before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Clicks the row of the menu dialog shown last (GmqMenuDialog) whose text is label. */
    public static void chooseDialogItem(String label) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choose((ListView) dialog.findViewById(com.obrabex.apps.guimiquan.R.id.gmq_menu_dialog_listview), label);
    }

    /** The picture browser, once it shows, or null. */
    public static android.app.Dialog browser() {
        // Checks every dialog shown so far and skips dismissed ones; the first that holds the
        // max-image view is returned, and null lets callers poll until one appears.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView()
                    .findViewById(com.obrabex.apps.guimiquan.R.id.guimishuo_item_max_image) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Presses OK on the alert dialog shown last (GmqAlertDialog). */
    public static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.obrabex.apps.guimiquan.R.id.b_dialog_ok).performClick();
        idle();
    }

    /** Waits for the settings (mix config) that the report menus list their reasons from, as the main screen loads them. */
    public static void settingsLoaded() throws Exception {
        // The flag is shared between the callback and the wait's condition; onFail leaves it
        // false, so a failed load never ends the wait early.
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .get(1, new com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter.Callback() {
                    public void onSucc(int type, com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg cfg) {
                        loaded.set(true);
                    }

                    public void onFail(int type) {
                    }
                });
        StandIn.waitFor(loaded::get);
    }

    /** The shown texts of a screen. */
    public static List<String> texts(android.app.Activity page) {
        return StandIn.texts(page.getWindow().getDecorView());
    }
}
