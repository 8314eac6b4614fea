/*
 * Stacks a loading head, the refreshable view and a loading foot in a vertical LinearLayout and
 * turns vertical drags at the view's ends into pulls. Subclasses supply the view and report
 * whether it sits at its top or bottom. onInterceptTouchEvent decides when a drag becomes a pull;
 * onTouchEvent then scrolls this layout through pullEvent and, on release, either starts a refresh
 * or resets. The state runs PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING and back to
 * PULL_TO_REFRESH only through resetHeader. Negative padding keeps the head and foot out of view
 * until the layout is scrolled.
 */
package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutFoot;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutHead;

/**
 * Pull-to-refresh container: a loading head above (mode 1), a loading foot below (mode 2) or both
 * (mode 3) around the refreshable view T. Pulling past the head's height and releasing calls
 * OnRefreshListener.onTopAction (onBottomAction for the foot); onRefreshComplete hides them again.
 * While the head is disabled it still shows, but a release starts no new refresh.
 */
public abstract class ScrollBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        public void onTopAction();
        public void onBottomAction();
    }

    public interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }

    /**
     * Mode bits: the head and the foot each have one bit, and MODE_BOTH sets both, so code tests
     * them with &.
     */
    private static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    private static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    private static final int MODE_BOTH = 0x3;

    /**
     * States of the loading layout in use; only REFRESHING blocks touches, and only while
     * scrolling is disabled during refresh.
     */
    private static final int PULL_TO_REFRESH = 0x0;
    private static final int RELEASE_TO_REFRESH = 0x1;
    private static final int REFRESHING = 0x2;

    /**
     * Content moves one pixel for every FRICTION pixels of finger travel.
     */
    private static final float FRICTION = 2.0f;

    private int mode;
    /**
     * Which end is being pulled; a drag sets it to the head or foot value, and init starts
     * MODE_BOTH on the head.
     */
    private int currentMode;
    private int state = PULL_TO_REFRESH;
    private int touchSlop;
    /**
     * Height of a loading layout, used both as the pull threshold and for the hiding padding. When
     * a foot exists it holds the foot's measured height, because the foot is measured last.
     */
    private int headerHeight;
    /**
     * initialMotionY is where the gesture went down and pullEvent measures scroll from it;
     * lastMotionY and lastMotionX hold later points for the slop checks.
     */
    private float initialMotionY, lastMotionY, lastMotionX;
    private boolean isBeingDragged = false;
    private boolean isPullToRefreshEnabled = true;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean headDisabled = false;

    private T refreshableView;
    private ScrollLoadingLayoutHead headerLayout;
    private ScrollLoadingLayoutFoot footerLayout;
    private OnRefreshListener onRefreshListener;

    public ScrollBase(Context context) {
        super(context);
        // setMode() runs inside the constructor, before the subclass's own fields are initialised,
        // so its result cannot depend on them.
        init(context, null, setMode());
    }

    public ScrollBase(Context context, int mode) {
        super(context);
        init(context, null, mode);
    }

    public ScrollBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, setMode());
    }

    /**
     * The mode a subclass uses when none is given.
     */
    protected abstract int setMode();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /**
     * Order matters: the refreshable view is added first, then the head is inserted at index 0
     * above it and the foot appended below. Each is measured unconstrained to learn its natural
     * height.
     */
    private void init(Context context, AttributeSet attrs, int mode) {
        setOrientation(LinearLayout.VERTICAL);
        this.mode = mode;
        // Distance a finger must move before a drag counts, scaled for the screen.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);

        if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
            headerLayout = new ScrollLoadingLayoutHead(context, MODE_PULL_DOWN_TO_REFRESH);
            addView(headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            measureView(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }
        if ((mode & MODE_PULL_UP_TO_REFRESH) != 0) {
            footerLayout = new ScrollLoadingLayoutFoot(context, MODE_PULL_UP_TO_REFRESH);
            addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            measureView(footerLayout);
            headerHeight = footerLayout.getMeasuredHeight();
        }
        // With both ends allowed, the head is assumed until a drag picks an end.
        currentMode = (mode != MODE_BOTH) ? mode : MODE_PULL_DOWN_TO_REFRESH;
        updatePadding();
    }

    /**
     * Zero height with weight 1 gives the view all height left after the head and foot.
     */
    protected void addRefreshableView(Context context, T view) {
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    private void measureView(View child) {
        // UNSPECIFIED specs let the layout report the size it wants before it has ever been laid
        // out.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Negative padding pushes the head and foot outside the visible area, and scrolling by
     * headerHeight brings one back. For example, headerHeight 120 in mode 1 gives a top padding of
     * -120.
     */
    private void updatePadding() {
        int top = (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? -headerHeight : 0;
        int bottom = (mode & MODE_PULL_UP_TO_REFRESH) != 0 ? -headerHeight : 0;
        setPadding(0, top, 0, bottom);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enable) {
        isPullToRefreshEnabled = enable;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    private boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * The head keeps showing when pulled but a release no longer starts a refresh; cleanData is
     * for subclasses.
     */
    public void disableHead(boolean cleanData) {
        headDisabled = true;
        if (headerLayout != null) {
            headerLayout.disable();
        }
    }

    public void enableHead() {
        headDisabled = false;
        if (headerLayout != null) {
            headerLayout.enable();
        }
    }

    public void onRefreshComplete() {
        // Does nothing when no pull or refresh is active, so a second call has no effect.
        if (state != PULL_TO_REFRESH) {
            resetHeader();
        }
    }

    protected void resetHeader() {
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
        }
        // Scrolling back to 0 hides the head and foot again behind the negative padding.
        scrollTo(0, 0);
    }

    /**
     * Shows the head in its refreshing state, as after a pull, without telling the listener; the
     * caller starts the refresh itself and ends it with onRefreshComplete.
     */
    public void setRefreshShow() {
        // Prefers the head when the mode has one; otherwise the foot is shown.
        currentMode = (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 ? MODE_PULL_DOWN_TO_REFRESH : MODE_PULL_UP_TO_REFRESH;
        setRefreshingInternal();
    }

    /**
     * Scrolls exactly one layout height, negative for the head and positive for the foot, so that
     * layout is fully in view. If the head is wanted but absent, the branch falls through to the
     * foot.
     */
    private void setRefreshingInternal() {
        state = REFRESHING;
        if (currentMode == MODE_PULL_DOWN_TO_REFRESH && headerLayout != null) {
            headerLayout.refreshing();
            scrollTo(0, -headerHeight);
        } else if (footerLayout != null) {
            footerLayout.refreshing();
            scrollTo(0, headerHeight);
        }
    }

    private boolean isReadyForPull() {
        // In MODE_BOTH either end will do here; the move handler then checks the end that matches
        // the drag direction.
        switch (mode) {
            case MODE_PULL_DOWN_TO_REFRESH:
                return isReadyForPullDown();
            case MODE_PULL_UP_TO_REFRESH:
                return isReadyForPullUp();
            case MODE_BOTH:
                return isReadyForPullUp() || isReadyForPullDown();
        }
        // Any other mode value never allows a pull.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With pulling switched off, every touch goes to the child.
        if (!isPullToRefreshEnabled) {
            return false;
        }
        // During a refresh, with scrolling disabled, every gesture is taken from the child, so the
        // list cannot scroll.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        final int action = event.getAction();
        // Up or cancel ends any drag and lets the child see the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull has started, later events go straight to onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    final float y = event.getY();
                    final float dy = y - lastMotionY;
                    final float yDiff = Math.abs(dy);
                    final float xDiff = Math.abs(event.getX() - lastMotionX);
                    // A move counts only when it passes the touch slop and is more vertical than
                    // horizontal. For example, with slop 16, dy 20 and dx 5 start a pull, while dy
                    // 20 and dx 25 do not.
                    if (yDiff > touchSlop && yDiff > xDiff) {
                        // A downward move at the top pulls the head; an upward or zero move at the
                        // bottom pulls the foot. pullEvent measures from initialMotionY, so the
                        // slop already travelled counts toward the pull.
                        if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy >= 0.0001f && isReadyForPullDown()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = MODE_PULL_DOWN_TO_REFRESH;
                        } else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy <= 0.0001f && isReadyForPullUp()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = MODE_PULL_UP_TO_REFRESH;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    // Records the start point only when the view is at an end.
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        // A down event that touches a screen edge is not handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves scroll only while a pull is active; before that they fall through and
                // return false.
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A down at an end that no child claimed is taken, so the later moves arrive here;
                // anywhere else it is declined.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A refresh starts only when the pull passed the threshold, a listener exists,
                    // and the pull is not on a disabled head. Any other release scrolls back
                    // through resetHeader.
                    if (state == RELEASE_TO_REFRESH && onRefreshListener != null
                            && !(currentMode == MODE_PULL_DOWN_TO_REFRESH && headDisabled)) {
                        // State becomes REFRESHING before the listener runs, so a listener that
                        // calls onRefreshComplete at once resets it.
                        setRefreshingInternal();
                        if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
                            onRefreshListener.onTopAction();
                        } else {
                            onRefreshListener.onBottomAction();
                        }
                    } else {
                        resetHeader();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Moves the content with the finger (at half speed) and flips the loading layout between its
     * pull and release states at the layout's height.
     */
    private boolean pullEvent() {
        final int newHeight;
        final int oldHeight = getScrollY();
        // Foot pulls clamp to positive scroll and head pulls to negative, so dragging back past
        // the start leaves the content at 0. For example, a head pull from y 100 to 341 gives
        // round(-241 / 2) = -120, because Math.round rounds -120.5 up.
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        scrollTo(0, newHeight);
        // At zero scroll the state is left as it is.
        if (newHeight != 0) {
            // The threshold is strict: with headerHeight 120, the state flips to release at 121
            // pixels of scroll and back to pull at 120 or less.
            if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
                state = RELEASE_TO_REFRESH;
                if (currentMode == MODE_PULL_DOWN_TO_REFRESH && headerLayout != null) {
                    headerLayout.releaseToRefresh();
                } else if (footerLayout != null) {
                    footerLayout.releaseToRefresh();
                }
                return true;
            } else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight)) {
                state = PULL_TO_REFRESH;
                if (currentMode == MODE_PULL_DOWN_TO_REFRESH && headerLayout != null) {
                    headerLayout.pullToRefresh();
                } else if (footerLayout != null) {
                    footerLayout.pullToRefresh();
                }
                return true;
            }
        }
        // The return value says whether anything changed; onTouchEvent ignores it.
        return oldHeight != newHeight;
    }
}
