/*
 * A shared, stateless touch helper: getInstance lazily makes one instance under a lock, and
 * onTouchEvent maps a touch point to a character offset in the TextView's layout and looks for
 * ClickableSpans there.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes touches on clickable spans to them: a span under the finger takes the gesture (true) and
 * is clicked when the finger lifts on it; touches elsewhere are left to the view (false).
 */
public class ClickMovementMethod {

    private static ClickMovementMethod _instance;

    public static synchronized ClickMovementMethod getInstance() {
        if (_instance == null) {
            _instance = new ClickMovementMethod();
        }
        return _instance;
    }

    private ClickMovementMethod() {
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels return false at once, so a span acts on the down and the up alone.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        Layout layout = widget.getLayout();
        // Without a layout there are no text positions to test.
        if (layout == null) {
            return false;
        }
        // View coordinates become layout coordinates by removing the padding and adding the
        // scroll: a touch at x 50 with 10 px left padding and no scroll tests layout x 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Touches left or right of a line's text, such as in the blank after a short last line,
        // are not counted as hits on the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        // The down only claims the gesture and the click fires on the up; when several spans cover
        // the offset, only the first found is clicked.
        if (action == MotionEvent.ACTION_UP) {
            spans[0].onClick(widget);
        }
        return true;
    }
}
