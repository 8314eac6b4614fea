/*
 * Renders one native ad entity into a feed card with title, time, description and icon. The card
 * shows either one large picture with a star rating and an action button, or a strip of three
 * pictures. initContentView inflates the layout, gathers the child views and sizes the pictures
 * from the screen width. onRender then fills these views for each entity, reports exposure and
 * passes card clicks to the entity.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.content.Context;
import android.util.AttributeSet;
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
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class DtDspStreamView extends AbsAdView<AbsNativeEntity> {
	
	private TextView _titleTxt;
	private ImageView _iconImg;
	private TextView _timeTxt;
	private TextView _descTxt;
	private ImageView _pictureImg;
	
	private LinearLayout _threePictureLayout;
	private ImageView _firstPictureImg;
	private ImageView _secondPictureImg;
	private ImageView _thirdPictureImg;
	
	private TextView _actionBtn;
	
	
	private ImageView[] _starIconArray;
	
	private View _view;
	
	private RelativeLayout _bottomLayout;
	
	public DtDspStreamView(Context context) {
        super(context);
    }

    public DtDspStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DtDspStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected int getAdDataType() {
		return 0;
	}

	@Override
	protected void initContentView() {
		_view = setContentView(R.layout.i_dtdsp_ad_view);
		_iconImg = (ImageView) _view.findViewById(R.id.iconImg);
		_titleTxt = (TextView) _view.findViewById(R.id.titleTxt);
		_timeTxt = (TextView) _view.findViewById(R.id.timeTxt);
		_descTxt = (TextView) _view.findViewById(R.id.descTxt);
		_actionBtn = (TextView) findViewById(R.id.actionBtn);
		_bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		
		initStarView(_view);
		initPictureView(_view);
		initThreePictureLayout(_view);

	}
	
	private void initStarView(View view) {
		LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.starLayout);
		// The five star icons are the first five children of starLayout, in order.
		_starIconArray = new ImageView[5];
		for(int i=0, length=_starIconArray.length; i<length; i++) {
			_starIconArray[i] = (ImageView) starLayout.getChildAt(i);
		}
	}
	
	private void initPictureView(View view) {
		_pictureImg = (ImageView) view.findViewById(R.id.pictureImg);
		int screenWidth = DeviceInfo.getScreenWidth(getContext());
		// The picture spans the screen width less 36 dp with a 1280:720 shape. For example, on a
		// 1080 px screen where 36 dp is 108 px, the width is 972 and the height is 972 * 720 /
		// 1280 = 546 after integer division.
		int picWidth = screenWidth - GmqUtil.dp2px(getContext(), 36);
		int picHeight = picWidth * 720/1280;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _pictureImg.getLayoutParams();
		layoutParams.width = picWidth;
		layoutParams.height = picHeight;
		_pictureImg.setLayoutParams(layoutParams);
	}
	
	private void initThreePictureLayout(View view) {
		_threePictureLayout = (LinearLayout) view.findViewById(R.id.threePictureLayout);
		_firstPictureImg = (ImageView) view.findViewById(R.id.firstPictureImg);
		_secondPictureImg = (ImageView) view.findViewById(R.id.secondPictureImg);
		_thirdPictureImg = (ImageView) view.findViewById(R.id.thirdPictureImg);
		
		int screenWidth = DeviceInfo.getScreenWidth(getContext());
		int picWidth = screenWidth - GmqUtil.dp2px(getContext(), 36);
		// The strip is as wide as the single picture, but its height uses that width less 8 dp at
		// a 700:150 ratio. Continuing the example, with 8 dp at 24 px, 948 * 150 / 700 = 203.
		int picWidthItem =  picWidth - GmqUtil.dp2px(getContext(), 8);
		int picHeight = picWidthItem * 150/700;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _threePictureLayout.getLayoutParams();
		layoutParams.width = picWidth;
		layoutParams.height = picHeight;
		_threePictureLayout.setLayoutParams(layoutParams);
	}

	@Override
	protected void onRender(final AbsNativeEntity entity) {
		_titleTxt.setText(entity.getTitle());
		long createTime = entity.getCreateTime();
		// A zero or negative creation time falls back to the current time. The milliseconds are
		// divided by 1000 because the formatter takes seconds.
		if(createTime <= 0) {
			createTime = System.currentTimeMillis();
		}
		_timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(createTime/1000) + " 发表");
		_descTxt.setText(entity.getDesc());
		// Exposure is reported each time onRender runs.
		entity.onExposured(this);
		// The listener is replaced on each render, so a click goes to the entity currently shown.
		_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                entity.onClick(clickedView);
            }
		});
		// Both branches set the visibility of both picture areas and the bottom bar, so a reused
		// card shows only the parts of the current mode.
		if (entity.isThreeImg())
		{
			_pictureImg.setVisibility(View.GONE);
			_threePictureLayout.setVisibility(View.VISIBLE);
			_bottomLayout.setVisibility(View.GONE);
			// Images load only when exactly three URLs are given. The first one also serves as the
			// round icon, since this mode does not use the entity's icon.
			if(entity.getThreeImg()!=null && entity.getThreeImg().size() == 3)
			{
				BitmapLoader.executeWithPrefix(entity.getThreeImg().get(0), _iconImg, "type_circle_head");
				BitmapLoader.executeWithPrefix(entity.getThreeImg().get(0), _firstPictureImg, "type_rect");
				BitmapLoader.executeWithPrefix(entity.getThreeImg().get(1), _secondPictureImg, "type_rect");
				BitmapLoader.executeWithPrefix(entity.getThreeImg().get(2), _thirdPictureImg, "type_rect");
			}
			
		}
		else
		{
			_pictureImg.setVisibility(View.VISIBLE);
			_threePictureLayout.setVisibility(View.GONE);
			_bottomLayout.setVisibility(View.VISIBLE);
			
			BitmapLoader.executeWithPrefix(entity.getIcon(), _iconImg, "type_circle_head");
			BitmapLoader.executeWithPrefix(entity.getPic(), _pictureImg, "type_rect");
			renderStarView(entity);
			_actionBtn.setText(entity.getBtnText());
		}
		
	}

	private void renderStarView(AbsNativeEntity entity) {
		int starNum = entity.getStarNum();
		// Counts above five are clamped to the five icons, and zero or negative counts hide every
		// star; for example, 3 shows the first three stars and hides the other two.
		if(starNum > 5) {
			starNum = 5;
		}
		
		for(int i=0, length=_starIconArray.length; i<length; i++) {
			if(i < starNum) {
				_starIconArray[i].setVisibility(View.VISIBLE);
			}
			else {
				_starIconArray[i].setVisibility(View.GONE);
			}
		}
	}
}
