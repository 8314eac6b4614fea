/*
 * An ImageButton that adds three custom drawable states (lock, light and gray) to the states a
 * state-list drawable can match. Each setter returns early when the value is unchanged. Turning
 * one flag on clears the other two, so at most one is true when only the setters are used. A
 * change calls refreshDrawableState, and Android then rebuilds the state through
 * onCreateDrawableState and picks the matching drawable.
 */
package com.obrabex.apps.guimiquan.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.obrabex.apps.guimiquan.R;

public class OptionBarButton extends ImageButton {

    private boolean isLock;
    private boolean isLight;
    private boolean isGray;

    /**
     * One-element attribute arrays in the form mergeDrawableStates expects; they are merged into
     * the base state only while the matching flag is set.
     */
    private static final int[] STATE_LOCK = { R.attr.state_lock };
    private static final int[] STATE_LIGHT = { R.attr.state_light };
    private static final int[] STATE_GRAY = { R.attr.state_gray };

    public OptionBarButton(Context context) {
        super(context);
    }

    public OptionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves extra slots so the custom states merged below have room; the setters keep at
        // most one flag true, so at most one state is added.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

        if (isLock) {
            mergeDrawableStates(drawableState, STATE_LOCK);
        }

        if (isLight) {
            mergeDrawableStates(drawableState, STATE_LIGHT);
        }

        if (isGray) {
            mergeDrawableStates(drawableState, STATE_GRAY);
        }
        return drawableState;
    }


    public void setLock(boolean b){
        if(isLock == b){
            return;
        }
        isLock = b;
        // Turning lock on clears light and gray; turning it off leaves the other flags as they
        // are.
        if(b){
            isLight = false;
            isGray = false;
        }
        refreshDrawableState();
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        if(isLight == light){
            return;
        }
        
        isLight = light;
        if (light) {
            isLock = false;
            isGray = false;
        }
        
        refreshDrawableState();
    }

    public boolean isGray() {
        return isGray;
    }

    public void setGray(boolean gray) {
        if(isGray == gray){
            return;
        }
        isGray = gray;
        if (gray) {
            isLock = false;
            isLight = false;
        }

        refreshDrawableState();
    }


}
