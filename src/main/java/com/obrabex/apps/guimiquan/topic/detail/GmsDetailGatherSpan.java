/*
 * Clickable text span for a GmsDetailActivity. A tap logs a name-click event, then either closes
 * the activity (when from is 3) or opens the sticker gather screen for id. The span draws its text
 * in a fixed colour with no underline.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;

public class GmsDetailGatherSpan extends ClickableSpan {
    private GmsDetailActivity activity;
    private int from;
    private String id;
    
    public GmsDetailGatherSpan(GmsDetailActivity activity, int from, String id) {
        this.activity = activity;
        this.from = from;
        this.id = id;
    }
    
    @Override
    public void onClick(View widget) {
        MtaNewCfg.count(activity, "v320_tiezhi_nameclick", "postdetial");
        
        // Opened from the sticker gather page: going back is enough
        if(from == 3) {
            activity.finish();
            return;
        }
        ActivityJump.gotoStickerGatherActivity(activity, id);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // ClickableSpan's default draw state underlines the text and applies the link colour, so
        // the underline is removed here and the colour is then replaced by a fully opaque custom
        // one.
        ds.setUnderlineText(false);
        ds.setARGB(255, 255, 94, 94);
    }
}
