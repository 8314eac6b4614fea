/*
 * Shows an article-style item with a picture, title, description, category tag, read count and at
 * most one status icon. A tap opens HeartDetailActivity with the item's id and its category
 * background value.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailActivity;

public class HeartItemView extends BaseItemView<HeartItemEntity> {
	private ImageView picImageView;
	private TextView titleTxt;
	private TextView descTxt;
	private TextView typeTxt;
	private ImageView labelImageView;
	private TextView readNumTxt;
	
	public HeartItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity, HeartDetailActivity.class);
		intent.putExtra("intent_key_id", itemEntity.getId());
		intent.putExtra("intent_key_category", itemEntity.getCateGoryBg());
		activity.startActivity(intent);
	}
	

	@Override
	protected void onCreate() {
		setContentView(R.layout.i_main_tag_heart);
		
		picImageView = (ImageView)contentView.findViewById(R.id.picImageView);
		titleTxt = (TextView)contentView.findViewById(R.id.titleTxt);
		descTxt = (TextView)contentView.findViewById(R.id.descTxt);
		typeTxt = (TextView)contentView.findViewById(R.id.typeTxt);
		labelImageView = (ImageView)contentView.findViewById(R.id.labelImageView);
		readNumTxt = (TextView)contentView.findViewById(R.id.readNumTxt);
	}

	@Override
	protected void setData() {
		BitmapLoader.execute(itemEntity.getImg(), picImageView, "type_round_5");
		titleTxt.setText(itemEntity.getTitle());
		descTxt.setText(itemEntity.getDesc());
				
		// A null or empty category hides the tag. Otherwise the tag shows the category text with a
		// background picked from getCateGoryBg().
		if((itemEntity.getCategory() == null) || itemEntity.getCategory().equals("")){
			typeTxt.setVisibility(View.GONE);
		}else{
			typeTxt.setVisibility(View.VISIBLE);		
			typeTxt.setText(itemEntity.getCategory());
			HeartItemEntity.setTypeBg(typeTxt, itemEntity.getCateGoryBg());
		}
		
		readNumTxt.setText(itemEntity.getRead());

		// Only one icon is shown, in priority order: pinned first, then label "1" with the hot
		// icon, then "2" with the recommend icon. For example, a pinned item with label "1" shows
		// the pin.
		if(itemEntity.getIspin().equals("1") ) {
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.icon_pin);
		}
		else if("1".equals(itemEntity.getLabel())) {
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.icon_hot);
		}
		else if("2".equals(itemEntity.getLabel())) {
			labelImageView.setVisibility(View.VISIBLE);
			labelImageView.setImageResource(R.drawable.icon_recommend);
		}	
		else {
			// Every branch sets the visibility, so a reused view never keeps an icon from the
			// previous item.
			labelImageView.setVisibility(View.GONE);
		}
		
		// Registering here sends taps to onClick, which reads the entity bound at the moment of
		// the tap.
		contentView.setOnClickListener(this);
	}

}
