/*
 * Draws a text picker and turns vertical drags into changes of its current item. onTouchEvent adds
 * finger movement to scrollingOffset, and turnByOffset turns whole item heights into steps through
 * moveItems. On release, a leftover of more than half an item moves one more step before the
 * offset returns to 0. Every index change ends in setCurrentItem, which wraps or ignores
 * out-of-range indices and notifies listeners only on a real change. Item height, width and text
 * positions all come from the current-item paint's font metrics.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: shows VISIBLE_ITEMS items of its adapter around the current one, which
 * is drawn in the middle. Dragging turns it, and on release it settles on the nearest item; a cyclic
 * wheel runs on past its ends, a plain one stops there. Changing the current item tells the
 * changing listeners.
 */
public class WheelView extends View {

    /**
     * Rows in the measured height; onDraw paints one more row at each end, seven in all, so partly
     * scrolled rows beyond the five are drawn too.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    /**
     * Index into the adapter, kept in range by setCurrentItem; setAdapter does not reset it.
     */
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private float lastTouchY;
    /**
     * Pixels the rows are dragged away from their rest position, positive when they move down;
     * turnByOffset keeps its size below one item height.
     */
    private int scrollingOffset;

    public WheelView(Context context) {
        super(context);
        initPaints();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 18sp converted to pixels for the screen's density and font scale, shared by both text
        // paints.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts undragged; a layout is requested because the width depends on the
        // adapter's longest item.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter wraps round on a cyclic wheel and is ignored on a plain one.
     */
    public void setCurrentItem(int index) {
        // A missing or empty adapter leaves the current item as it is.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Adding count until the index is non-negative and then taking the remainder wraps
            // both ways: with 7 items, -3 becomes 4 and 9 becomes 2.
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        // Listeners hear only real changes, after currentItem already holds the new value.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemHeight() {
        Paint.FontMetrics fm = currentPaint.getFontMetrics();
        // Each row is 1.8 times the font's full line height.
        return (int) ((fm.bottom - fm.top) * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
        // Width is the width of the digit 0 times the longest item length plus two, plus padding;
        // for example, a maximum length of 4 gives six digit widths.
        int width = (int) (currentPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's exact size or limit win over this wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            // On a plain wheel, or with no items, rows past either end stay blank.
            if (!isCyclic || count == 0) {
                return null;
            }
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = currentPaint.getFontMetrics();
        // Shifts the baseline so the text's visual middle, not its baseline, sits on the row's
        // centre.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // With VISIBLE_ITEMS 5 this runs from -3 to 3, with the current item at 0 in the middle.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            // Rows sit one item height apart around the centre, and all of them shift with the
            // drag offset.
            float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
            canvas.drawText(text, centerX, y, i == 0 ? currentPaint : itemPaint);
        }
        // The two lines frame the middle row, half an item height above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true here too means a disabled wheel, or one without an adapter, still
        // consumes every touch.
        if (adapter == null || !isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps scrolling parents from taking over the drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down raises the offset; the cast drops fractions of a pixel on
                // each move.
                scrollingOffset += (int) (event.getY() - lastTouchY);
                lastTouchY = event.getY();
                turnByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A leftover of more than half a row snaps to the next item in the drag's
                // direction, and anything less snaps back. For example, with rows of 60, an offset
                // of 31 moves to the previous item (delta -1) while 30 stays put.
                if (Math.abs(scrollingOffset) > getItemHeight() / 2) {
                    moveItems(scrollingOffset > 0 ? -1 : 1);
                }
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Each full item height dragged moves the current item by one; the rest stays as offset.
     */
    private void turnByOffset() {
        int itemHeight = getItemHeight();
        // Integer division truncates toward zero, so the remainder keeps the drag's sign. For
        // example, offset 130 with rows of 60 gives 2 steps, leaves 10, and moves the current item
        // back by 2.
        int steps = scrollingOffset / itemHeight;
        if (steps != 0) {
            scrollingOffset -= steps * itemHeight;
            moveItems(-steps);
        }
    }

    private void moveItems(int delta) {
        int count = adapter.getItemsCount();
        int target = currentItem + delta;
        if (!isCyclic) {
            // A plain wheel clamps to the first or last item instead of ignoring the move, so a
            // fast drag past an end stops there; a cyclic wheel passes the raw target on to be
            // wrapped.
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target);
    }
}
