/*
 * Renders a live-playback post inside a reply row: setViewContainer inflates this layout into the
 * base row's ViewStub and caches its views, and renderView then fills them. It shows the content
 * text with a fixed "原帖: 直播帖" label and a square cover image whose size depends on screen width.
 * On Android versions below 4.0 a tip shows on a gray background instead of the cover.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.view.MyReplyBaseViewRenderer;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class MyReplyLivePlayView implements IMyReplyPostView {

    private View contentView;
    
    private ImageView playImg;          //播放图标
    private CustomTextView contentTxt;  //文字内容
    
    private RelativeLayout previewImgLayout;    //封面图容器
    private TextView preViewImgTips;            //封面图容器  字符提示
    private ImageView preViewImg;               //封面图
    
    @Override
    public void setViewContainer(ViewStub viewStubContainer) {
        // The layout must be set before inflate, and the cached views are valid only after this
        // call, so it has to come before renderView.
        viewStubContainer.setLayoutResource(R.layout.my_reply_live_play_view);
        contentView = viewStubContainer.inflate();
        
        contentTxt = (CustomTextView)contentView.findViewById(R.id.my_reply_live_play_view_content_txt);
        playImg = (ImageView)contentView.findViewById(R.id.my_reply_live_play_view_play_img);
        previewImgLayout = (RelativeLayout)contentView.findViewById(R.id.my_reply_live_play_view_preiew_img_layout);
        preViewImgTips = (TextView)contentView.findViewById(R.id.my_reply_live_play_view_pic_tips_txt);   //android版本低于4.0 提示语句
        preViewImg = (ImageView)contentView.findViewById(R.id.my_reply_live_play_view_preiew_img);
    }

    @Override
    public void renderView(PostItemBaseEntity postItemBaseEntity) {
        // The cast assumes the passed post is a LivePlaybackItemEntity; another subtype would
        // throw ClassCastException.
        LivePlaybackItemEntity livePlaybackItemEntity = (LivePlaybackItemEntity)postItemBaseEntity;
        MyReplyBaseViewRenderer.renderContentTxt(contentTxt, "原帖: 直播帖", livePlaybackItemEntity.isDeleted(), livePlaybackItemEntity.getContentEntity());
        renderImg(livePlaybackItemEntity);
    }
    
    public void renderImg(LivePlaybackItemEntity livePlaybackItemEntity) {
        Context context = preViewImg.getContext();
        int width = DeviceInfo.getScreenWidth(context);
        int pixelLength;
        // Screens 480 pixels wide or narrower get a fixed 105 dp side, and wider ones use the
        // dimension resource. Both branches set width and height to the same value, so the cover
        // stays square.
        if(width <= 480){
            pixelLength = GmqUtil.dp2px(context, 105);
        }else{
            pixelLength = context.getResources().getDimensionPixelSize(R.dimen.live_header_image_length);
        }
        preViewImg.getLayoutParams().width = pixelLength;
        preViewImg.getLayoutParams().height = pixelLength;
        
        // API level 14 is Android 4.0. Below it, no cover is loaded and the play icon is hidden,
        // and the container's visibility is left as the layout set it.
        if (Build.VERSION.SDK_INT < 14) {
            preViewImg.setBackgroundColor(context.getResources().getColor(R.color.default_image_gray));
            //android 小于4.0时
            preViewImgTips.setVisibility(View.VISIBLE);
            playImg.setVisibility(View.GONE);
        }  else {
            previewImgLayout.setVisibility(View.VISIBLE);
            BitmapLoader.execute(livePlaybackItemEntity.getCover(), preViewImg, "type_no_default_image");
        }
    }
    
}
