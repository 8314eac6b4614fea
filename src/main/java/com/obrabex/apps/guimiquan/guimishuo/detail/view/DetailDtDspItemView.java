/*
 * Renders one native ad entity as an item in a detail list. initContentView inflates the layout,
 * keeps the child views in fields and sizes the picture areas from the screen width once. onRender
 * reads those fields, so they must be set before it runs. onRender fills the texts, sends clicks
 * and exposure to the entity, and switches between a three-image row and a single picture with
 * install count and action text.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.AbsAdView;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class DetailDtDspItemView extends AbsAdView<AbsNativeEntity> {
    private View _view;
    private ImageView _iconImg;
    private TextView  _titleTxt;
    private TextView  _timeTxt;
    private TextView  _descTxt;
    private ImageView _pictureImg;
    private LinearLayout _threePictureLayout;
    private ImageView _firstPictureImg;
    private ImageView  _secondPictureImg;
    private ImageView _thirdPictureImg;
    private RelativeLayout _bottomLayout;
    private TextView  _installNumTxt;
    private TextView _actionTxt;

    public DetailDtDspItemView(Context context) {
        super(context);
    }

    @Override
    protected void initContentView() {
        _view = this.setContentView(R.layout.gms_detail_ad_item);
        _iconImg = (ImageView) _view.findViewById(R.id.gms_detail_ad_item_icon_img);
        _titleTxt = (TextView) _view.findViewById(R.id.gms_detail_ad_item_title_txt);
        _timeTxt = (TextView) _view.findViewById(R.id.gms_detail_ad_item_time_txt);
        _descTxt = (TextView) _view.findViewById(R.id.gms_detail_ad_item_desc_txt);
        _actionTxt = (TextView)findViewById(R.id.gms_detail_ad_action_txt);
        _pictureImg = (ImageView) _view.findViewById(R.id.gms_detail_ad_item_picture_img);
        _threePictureLayout = (LinearLayout) _view.findViewById(R.id.gms_detail_ad_item_three_picture_layout);
        _firstPictureImg = (ImageView) _view.findViewById(R.id.gms_detail_ad_item_first_img);
        _secondPictureImg = (ImageView) _view.findViewById(R.id.gms_detail_ad_item_second_img);
        _thirdPictureImg = (ImageView) _view.findViewById(R.id.gms_detail_ad_item_third_img);
        _bottomLayout = (RelativeLayout) _view.findViewById(R.id.gms_detail_ad_item_bottom_layout);
        _installNumTxt = (TextView) _view.findViewById(R.id.gms_detail_ad_item_install_num_txt);
        initPictureView();
        initThreePictureView();
    }

    private void initPictureView() {
        // Usable width is the screen width minus four horizontal dimensions, summed as floats and
        // then truncated; e.g. a 1080 px screen with dimensions totalling 80 px gives 1000.
        int pictureWidth = (int) (DeviceInfo.getScreenWidth(getContext()) - getResources().getDimension(R.dimen.gms_detail_item_normal_reply_to_left) -
                getResources().getDimension(R.dimen.gms_detail_item_normal_reply_to_right) -
                getResources().getDimension(R.dimen.outer_list_item_card_padding_left) -
                getResources().getDimension(R.dimen.outer_list_item_card_padding_right));
        // Keeps a 1280:720 (16:9) ratio with integer math; e.g. width 1000 gives 1000*720/1280 =
        // 562, since 562.5 is truncated.
        int pictureHeight = pictureWidth * 720 / 1280;
        // The cast only succeeds while the picture's parent in the layout is a FrameLayout; any
        // other parent throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _pictureImg.getLayoutParams();
        layoutParams.width = pictureWidth;
        layoutParams.height = pictureHeight;
        _pictureImg.setLayoutParams(layoutParams);
    }

    private void initThreePictureView() {
        int recommendWidth = (int) (DeviceInfo.getScreenWidth(getContext()) - getResources().getDimension(R.dimen.gms_detail_item_normal_reply_to_left) -
                getResources().getDimension(R.dimen.gms_detail_item_normal_reply_to_right) -
                getResources().getDimension(R.dimen.outer_list_item_card_padding_left) -
                getResources().getDimension(R.dimen.outer_list_item_card_padding_right));

        // Row height equals one thumbnail's height: the width left after two gaps, scaled by
        // 150/684. E.g. width 1000 and margin 8 give (1000-16)*150/684 = 215.78, truncated to 215.
        int singeWidth = (int) ((recommendWidth - 2 * getResources().getDimension(R.dimen.gms_detail_ad_item_three_picture_img_margin)) * 150 / 684);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _threePictureLayout.getLayoutParams();
        params.width = recommendWidth;
        params.height = singeWidth;
        _threePictureLayout.setLayoutParams(params);
    }
    @Override
    protected void onRender(final  AbsNativeEntity entity) {

        _titleTxt.setText(entity.getTitle());
        long creatime = entity.getCreateTime();
        // A missing or non-positive creation time is replaced by the current time, so the label
        // shows the ad as just created.
        if(creatime<=0){
            creatime = System.currentTimeMillis();
        }
        // The time is in milliseconds, and the formatter is given seconds.
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(creatime/1000));
        _descTxt.setText(entity.getDesc());
        // A click anywhere on the item is passed to the entity together with the clicked view.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.onClick(v);
            }
        });
        // Exposure is reported each time the item is rendered, with the inflated content view as
        // argument.
        entity.onExposured(_view);

        if(entity.isThreeImg()){                  //三张图片
            _pictureImg.setVisibility(View.GONE);

            _threePictureLayout.setVisibility(View.VISIBLE);
            _bottomLayout.setVisibility(View.GONE);

            // Images load only when exactly three URLs are present; otherwise the image views keep
            // whatever they showed before.
            if(entity.getThreeImg()!=null && entity.getThreeImg().size()==3){

                // The round icon reuses the first of the three images instead of the entity's
                // icon.
                BitmapLoader.executeWithPrefix(entity.getThreeImg().get(0), _iconImg, "type_circle_head");
                BitmapLoader.executeWithPrefix(entity.getThreeImg().get(0), _firstPictureImg, "type_rect");
                BitmapLoader.executeWithPrefix(entity.getThreeImg().get(1), _secondPictureImg, "type_rect");
                BitmapLoader.executeWithPrefix(entity.getThreeImg().get(2), _thirdPictureImg, "type_rect");
            }
        }else{          //满图或小图
            _pictureImg.setVisibility(View.VISIBLE);

            _threePictureLayout.setVisibility(View.GONE);
            _bottomLayout.setVisibility(View.VISIBLE);

            BitmapLoader.executeWithPrefix(entity.getIcon(), _iconImg, "type_circle_head");
            BitmapLoader.executeWithPrefix(entity.getPic(), _pictureImg, "type_rect");
            long downloadNum = entity.getDownloadNum();
            // A count of zero or less hides the install label instead of showing 0.
            if(downloadNum<=0){
                _installNumTxt.setVisibility(View.GONE);
            }else{
                _installNumTxt.setVisibility(View.VISIBLE);
                _installNumTxt.setText("应用安装："+downloadNum);
            }
            // The action text is set only here; in the three-image branch the bottom layout is
            // hidden.
            _actionTxt.setText(entity.getBtnText());
        }


    }

    @Override
    protected int getAdDataType() {
        return 0;
    }
}
