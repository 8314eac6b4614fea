/*
 * Row of indicator dots placed along the bottom of an advert. setLength rebuilds one dot per
 * advert. setPosition then highlights one dot and resets the rest. Margins and padding are raw
 * pixel values.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdvertProgress extends LinearLayout {
    private int progressPointDefault = android.R.drawable.presence_invisible;
    private int progressPointSelected = android.R.drawable.presence_online;
    private int length;
    private ImageView[] imageViews = null;
    
    /**
     * These drawable ids replace the field defaults above, so callers always choose the dot
     * images.
     */
    public AdvertProgress(Context context, int progressPointDefault,
            int progressPointSelected) {
        super(context);
        this.progressPointDefault = progressPointDefault;
        this.progressPointSelected = progressPointSelected;
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
        setPadding(20, 0, 20, 0);
    }

    public void setLength(int length) {
        this.length = length;
        this.imageViews = new ImageView[length];
        // Old dots are cleared first, so calling this again replaces the row instead of appending
        // to it.
        this.removeAllViews();
        for(int i = 0; i < length; i++) {
            this.imageViews[i] = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 8;
            layoutParams.bottomMargin = 10;
            this.imageViews[i].setImageResource(progressPointDefault);
            this.addView(imageViews[i], layoutParams);
        }
    }
    
    /**
     * A position outside 0..length-1 leaves every dot unselected. Before setLength has run, length
     * is 0 and nothing happens.
     */
    public void setPosition(int position) {
        for (int i = 0; i < length; i++) {
            if (i == position) {
                imageViews[i]
                        .setImageResource(progressPointSelected);
            } else {
                imageViews[i].setImageResource(progressPointDefault);
            }
        }
        this.invalidate();
    }
    
}
