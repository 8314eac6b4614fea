/*
 * Base layout for ad slots. It inflates a shared frame whose stub subclasses fill, asks the
 * renderer for an entity of its type and draws it, or collapses itself when none is available. As
 * an observer it renders again when its provider signals new ads, and it reports each outcome to
 * an optional callback. Window focus starts or pauses a refresh timer, and detaching cancels the
 * timer and runs the detach callback. isInScreen checks visibility against the screen or against
 * the outermost scrolling ancestor.
 */
package com.elrara.dsp.dtdsp.render;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elrara.dsp.dtdsp.R;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.util.Logger;

import java.util.Observable;
import java.util.Observer;

public abstract class AbsAdView<T extends AbsAdEntity> extends RelativeLayout implements Observer {

    public AbsAdView(Context context) {
        super(context);
        initViews();
    }

    public AbsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 子View
     */
    protected abstract void initContentView();

    protected abstract int getAdDataType();

    protected abstract void onRender(T adEntity);

    private final int[] location = new int[2];

    /**
     * Clips this view's screen rectangle to the visible parent area and also requires isShown.
     * intersect returns false when the two rectangles don't overlap; otherwise it shrinks thisRect
     * to the overlap, and that clipped rectangle is what gets logged.
     */
    final boolean isInScreen() {

        getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = location[0] + getWidth();
        int bottom = location[1] + getHeight();

        Rect thisRect = new Rect(left, top, right, bottom);
        //计算应该在屏幕中切需要的区域
        getParentVisibleRect();
        boolean res;
        res = thisRect.intersect(parentRect);
        Logger.debug(TAG, String.format("isInScreen: this rect:%s %s", getClass().getSimpleName(), thisRect));
        Logger.debug(TAG, String.format("isInScreen: parent rect:%s %s", getClass().getSimpleName(), parentRect));

        res = isShown() & res;
        Logger.info(TAG, String.format("isInScreen:%s %b", getClass().getSimpleName(), res));
        return res;
    }

    private Rect fixedParentRect;
    private View scrollParent;

    /**
     * Walks every ancestor up to the root; each AdapterView or ScrollView found replaces the
     * previous one, so the outermost one wins.
     */
    private void getParentVisibleRect() {
        if (fixedParentRect != null) {
            parentRect = fixedParentRect;
            return;
        }
        ViewParent p = this;
        do {
            p = p.getParent();
            if (p != null && (p instanceof AdapterView || p instanceof ScrollView)) {
                scrollParent = (View) p;
            }

        } while (p != null);

        if (scrollParent != null) {
            parentRect = new Rect();
            int[] points = new int[2];
            scrollParent.getLocationOnScreen(points);
            parentRect.left = points[0] + scrollParent.getPaddingLeft();
            parentRect.top = points[1] + scrollParent.getPaddingTop();
            int parentWidth = scrollParent.getWidth();
            int parentHeight = scrollParent.getHeight();
            // Padding is subtracted from the right and bottom edges, and a zero width or height
            // falls back to the screen size. Example: a parent at (0, 200) sized 1080 x 1500 with
            // padding 10 gives (10, 210, 1070, 1690).
            parentRect.right = points[0] - scrollParent.getPaddingRight() + (parentWidth > 0 ? parentWidth : screenWidth);
            parentRect.bottom = points[1] - scrollParent.getPaddingBottom() + (parentHeight > 0 ? parentHeight : screenHeight);
        } else {
            parentRect = new Rect();
            parentRect.left = 0;
            parentRect.top = 0;
            parentRect.right = screenWidth;
            parentRect.bottom = screenHeight;
        }
    }

    /**
     * 切换ad view展示为none type
     */
    public final void render(T ad) {
        // A null entity hides the view by setting its top padding to PADDING_HIDE and reports
        // failure; the saved padding is kept for the next successful render.
        if (ad == null) {
            setPadding(0, PADDING_HIDE, 0, 0);
            if (renderCallback != null) {
                renderCallback.onRenderFail();
            }
            return;
        }
        setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom);
        onRender(ad);
        if (renderCallback != null) {
            renderCallback.onRenderSucc(ad);
        }
        scheduleRender();
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The hiding padding is never cached, so render can restore the last real padding
        // afterwards.
        if (top != PADDING_HIDE) {
            cachePadding();
        }
    }

    private void cachePadding() {
        savedPaddingLeft = getPaddingLeft();
        savedPaddingTop = getPaddingTop();
        savedPaddingRight = getPaddingRight();
        savedPaddingBottom = getPaddingBottom();
    }

    private void initViews() {
        DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        inflate(getContext(), R.layout.layout_dt_ad_base, this);
        contentStub = (ViewStub) findViewById(R.id.dt_ad_base_vsb_content);
        initContentView();
        // Cached after initContentView, so any padding set there is what render restores.
        cachePadding();
    }

    protected View setContentView(int layoutId) {
        contentStub.setLayoutResource(layoutId);
        View res = contentStub.inflate();
        return res;
    }

    public void render() {
        try {
            // Exceptions from the provider lookup or from binding are logged instead of reaching
            // the caller.
            AdViewRenderer.renderView(this, getAdDataType());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The callback is kept and reused by later renders, including those triggered by observer
     * updates.
     */
    public void render(DspAdViewRenderCallback callback) {
        renderCallback = callback;
        render();
    }


    //region ====================================refresh timer=====================================
    private int refreshInterval = 0;


    private RefreshTimer refreshTimer = new RefreshTimer();
    private DetachCallback detachCallback;

    private void scheduleRender() {
        // With refreshInterval at 0, RefreshTimer creates no timer, so no periodic refresh starts
        // here.
        refreshTimer.scheduleTask(new ViewRenderRunnable(AbsAdView.this), refreshInterval);
    }

    private void startRefresh() {
        refreshTimer.startPeriodic(refreshInterval);
    }

    private void pauseRefresh() {
        refreshTimer.cancelTask();
    }

    private void stopRefresh() {
        refreshTimer.cancelTimer();
    }



    @Override
    public void update(Observable observable, Object data) {
        // Called when an observed provider notifies; it fetches an ad and renders again.
        render();

    }

    public void setDetachedFromWindowCallback(DetachCallback detachedFromWindowCallback) {
        this.detachCallback = detachedFromWindowCallback;
    }

    private DspAdViewRenderCallback renderCallback;
    private ViewStub contentStub;
    private int screenHeight;
    private int screenWidth;
    private int savedPaddingLeft;
    private int savedPaddingTop;
    private int savedPaddingRight;
    private int savedPaddingBottom;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            Logger.debug(TAG, "onWindowFocusChanged: has focus and in screen");
            // Gaining focus resumes periodic refresh; losing focus cancels the current task but
            // keeps the timer.
            startRefresh();
        } else {
            pauseRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "ad view onDetachedFromWindow: ");
        // Detaching discards the timer entirely, and the callback lets the provider drop this view
        // as an observer.
        stopRefresh();
        if (detachCallback != null) {
            detachCallback.onDetached();
        }
    }

    private Rect parentRect = new Rect();
    /**
     * Sentinel top padding that means hidden; setPadding checks for it to skip caching.
     */
    private static final int PADDING_HIDE = -Integer.MAX_VALUE;
    private static final String TAG = "AbsAdView";
}
