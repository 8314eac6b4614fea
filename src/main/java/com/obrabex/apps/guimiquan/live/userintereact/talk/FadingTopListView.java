package com.obrabex.apps.guimiquan.live.userintereact.talk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FadingTopListView extends ListView {

    public FadingTopListView(Context context) {
        super(context);
        init();
    }

    public FadingTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadingTopListView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(dp2px(getContext(), 37));
    }

    private int dp2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1.0f;
    }
}
