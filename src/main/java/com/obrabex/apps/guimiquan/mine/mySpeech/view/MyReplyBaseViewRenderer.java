/*
 * Static helpers for one reply entry. renderContentTxt fills the quoted original post's text, or a
 * removal notice when that post is gone. renderVideoImages chooses between hiding the video block
 * and passing control to the private renderVideoImgs, which sizes the thumbnail from the first
 * image's aspect ratio and loads it.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class MyReplyBaseViewRenderer {

    private static void renderVideoImgs(RelativeLayout videoRel, ImageView videoBg,
                                        TextView defaultTxt,
                                        ImageView playIcon, List<PostImgEntity> videoImgs) {
        // A null or empty list hides the whole video block and returns before the get(0) calls
        // below can run.
        if (null == videoImgs || videoImgs.size() <= 0) {
            videoRel.setVisibility(View.GONE);
            return;
        }
        final Context context = videoBg.getContext();

        int maxSize = 0;
        // Screens 480 px wide or narrower use a fixed bound of 105 dp; wider screens take the
        // bound from the min_imgViewSize dimension.
        if (DeviceInfo.getScreenWidth(context) <= 480) {
            maxSize = GmqUtil.dp2px(context, 105);
        } else {
            maxSize = context.getResources().getDimensionPixelSize(R.dimen.min_imgViewSize);
        }
        int imgWidth = videoImgs.get(0).getWidth();
        int imgHeight = videoImgs.get(0).getHeight();
        double wh_proportion = 1.0d;
        // Unless both dimensions are known the ratio stays 1.0, which gives a square of side
        // maxSize and avoids dividing by a zero height.
        if (imgWidth != 0 && imgHeight != 0) {
            wh_proportion = imgWidth * 1.0 / imgHeight;
        }

        // The longer side is clamped to maxSize and the other side is scaled by the ratio. With
        // maxSize 300, a 400x200 image gives a ratio of 2.0 and a 300x150 view; a 200x400 image
        // gives 0.5 and a 150x300 view.
        if (imgWidth > imgHeight) {
            videoBg.getLayoutParams().width = maxSize;
            videoBg.getLayoutParams().height = (int) (maxSize / wh_proportion);
        } else {
            videoBg.getLayoutParams().height = maxSize;
            videoBg.getLayoutParams().width = (int) (maxSize * wh_proportion);
        }
        int sdkVerson = android.os.Build.VERSION.SDK_INT;
        if (sdkVerson < 14) {
            videoBg.setBackgroundColor(context.getResources().getColor(R.color.common_speech_pic_dark));
            defaultTxt.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
        } else {
            videoRel.setVisibility(View.VISIBLE);
            BitmapLoader.execute(videoImgs.get(0).getImage(), videoBg, "type_no_default_image");
        }
    }

    public static void renderVideoImages(RelativeLayout videoRel, ImageView videoBg,
                                         TextView defaultTxt,
                                         ImageView playIcon,
                                         final int hasVideo, List<PostImgEntity> videoImgs) {

        if (hasVideo == 0) {
            renderVideoImgs(videoRel, videoBg, defaultTxt, playIcon, videoImgs);
        } else {
            videoRel.setVisibility(View.GONE);
        }

    }

    public static void renderContentTxt(CustomTextView contentTxt,
                                        final String body, final int bodyStatus, TextEntity textEntity) {
        // Any non-zero status replaces the body with a removal notice: 2 says the author deleted
        // the post, 3 says the circle owner removed it, and every other value says an
        // administrator removed it.
        if (bodyStatus != 0) {
            if (bodyStatus == 2) {
                contentTxt.setText("原帖：帖子已被作者删除");
            } else if (bodyStatus == 3) {
                contentTxt.setText("原帖：该帖子涉嫌违规，已被圈主删除");
            } else {
                contentTxt.setText("原帖：该帖子涉嫌违规，已被管理员删除");
            }
            contentTxt.setVisibility(View.VISIBLE);
        } else {

            // Rich text, when present, is shown after an original-post label through a
            // TextSequence. Otherwise the raw body is set without that label, and the view's
            // visibility is left as it was.
            if (null != textEntity && !TextUtils.isEmpty(textEntity.getText())) {
                contentTxt.setVisibility(View.VISIBLE);
                TextSequence sequence = new TextSequence.Builder()
                        .append(new TextEntity("原帖: "))
                        .append(textEntity)
                        .create();
                contentTxt.setText(sequence);
            } else {
                contentTxt.setText(body);
            }
        }
    }
}
