/*
 * Static helpers shared by the Robolectric tests of the tools screens. One finds the popup shown
 * last through the application's shadow, and one searches a view tree for its first ListView. One
 * advances the main looper by 300 ms, and one records a period for the signed-in user through
 * PeriodModel.
 */
package com.obrabex.apps.guimiquan.find;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/**
 * What the tools part's tests share: the pickers and menus the screens pop up, the screens' short
 * delays, and a period recorded.
 */
public final class ToolsScreens {

    /**
     * Private, so the class is used only through its static helpers.
     */
    private ToolsScreens() {
    }

    /** The popup (picker or menu) shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first list under view, such as a menu popup's. */
    public static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first in child order: the loop ends at once for a view that is not a ViewGroup,
        // and the first ListView found at any depth wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Lets the screens' short delays (a next picker opens 300 ms later) pass. */
    public static void later() {
        // idleFor moves the main looper's clock forward and runs whatever became due. A message
        // posted 300 ms ahead runs; a longer delay would still be pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The signed-in user's first period, 5 days every 28, began daysAgo days ago. */
    public static void recordPeriod(int daysAgo) {
        Calendar start = Calendar.getInstance();
        // Calendar.add carries across month boundaries, so a daysAgo larger than today's day of
        // the month lands in an earlier month.
        start.add(Calendar.DAY_OF_MONTH, -daysAgo);
        PeriodModel model = PeriodModel.getInstance();
        // The singleton model is bound to the application context before the period is recorded.
        model.init(RuntimeEnvironment.getApplication());
        model.initPeriodState(new VDate(start.getTime()), 5, 28, new PeriodModel.Callback() {
            @Override
            public void onSucc(VPeriod period) {
            }

            @Override
            public void onFail(int code) {
                // A failure code becomes an AssertionError, which fails the calling test when
                // onFail runs on the test's own thread.
                throw new AssertionError(code);
            }
        });
    }
}
