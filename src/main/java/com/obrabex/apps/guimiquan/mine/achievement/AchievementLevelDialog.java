/*
 * Builds a centered dialog that announces a medal level for either sign-in or love achievements.
 * The constructor stores type and level and calls init, which inflates the layout, fills in the
 * icon and texts for the level, labels the action button by type and creates the dialog. show and
 * dismiss then act only on that dialog. The action button notifies the optional ICallback and
 * closes the dialog; the cancel button just closes it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class AchievementLevelDialog {
	/**
	 * Type picks the action button's label and which description and icon setLevelAndDescTxt uses.
	 * Any other value sets only the level text and leaves the rest at the layout's defaults.
	 */
	public static final int TYPE_SIGN	= 0;
	public static final int TYPE_LOVE	= 1;
	
	private Activity activity = null;
	private Dialog dialog = null;
	private ICallback callback = null;
	
	private ImageView levelImg = null;
	private TextView levelTxt = null;
	private TextView levelDescTxt = null;
	/**
	 * These defaults are overwritten by the constructor before init reads them.
	 */
	private int level = 1;
	private int type = TYPE_SIGN;

	public AchievementLevelDialog(Activity activity, int type, int level, ICallback callback) {
		this.activity = activity;
		this.level = level;
		this.type = type;
		this.callback = callback;
		init();
	}

	/**
	 * The three views are looked up before setView because setLevelAndDescTxt writes into them.
	 * The dialog is created last, and the constructor always runs init, so show has a dialog to
	 * display.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_achievement_level, null);
		levelImg = (ImageView)layout.findViewById(R.id.dialog_achievement_level_icon);
		levelTxt = (TextView)layout.findViewById(R.id.dialog_achievement_level_txt);
		levelDescTxt = (TextView)layout.findViewById(R.id.dialog_achievement_level_desc_txt);
		setView(level);
		
		layout.findViewById(R.id.dialog_achievement_level_cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button shareBtn = (Button)layout.findViewById(R.id.dialog_achievement_level_share_btn);
		switch (type) {
			case TYPE_SIGN:
				 shareBtn.setText("炫耀一下");
				 break;
			case TYPE_LOVE:
				 shareBtn.setText("领取奖励");
				 break;
			default:
				break;
		}
		
		// The callback is optional; the dialog is dismissed whether or not one was given.
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					callback.share();
				}
				dismiss();
			}
		});
		
		dialog = DialogFactory.createCenterDialog(activity, layout, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 
				0.5f, true);
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Does nothing when the dialog is missing or not showing, so the two buttons and outside
	 * callers may call it more than once.
	 */
	public void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
		}
	}
	
	public interface ICallback {
		public void share();
	}
	
	/**
	 * Passes both the love and the sign text and icon for the level and lets setLevelAndDescTxt
	 * choose by type. A level outside 1 to 10 changes nothing, leaving the layout's own text and
	 * image.
	 */
	private void setView(int level) {
		switch(level) {
		case 1:
			setLevelAndDescTxt("一级勋章", "获得爱心成就勋章！", "获得签到成就勋章！", 
					R.drawable.achievement_icon_love_level_1, R.drawable.achievement_icon_sign_level_1);
			break;
		case 2:
			setLevelAndDescTxt("二级勋章", "获得爱心成就二级勋章！", "获得签到二级勋章！", 
					R.drawable.achievement_icon_love_level_2, R.drawable.achievement_icon_sign_level_2);
			break;
		case 3:
			setLevelAndDescTxt("三级勋章", "获得爱心成就三级勋章！", "获得签到三级勋章！", 
					R.drawable.achievement_icon_love_level_3, R.drawable.achievement_icon_sign_level_3);
			break;
		case 4:
			setLevelAndDescTxt("四级勋章", "获得爱心成就四级勋章！", "获得签到四级勋章！", 
					R.drawable.achievement_icon_love_level_4, R.drawable.achievement_icon_sign_level_4);
			break;
		case 5:
			setLevelAndDescTxt("五级勋章", "获得爱心成就五级勋章！", "获得签到五级勋章！", 
					R.drawable.achievement_icon_love_level_5, R.drawable.achievement_icon_sign_level_5);
			break;
		case 6:
			setLevelAndDescTxt("六级勋章", "获得爱心成就六级勋章！", "获得签到六级勋章！", 
					R.drawable.achievement_icon_love_level_6, R.drawable.achievement_icon_sign_level_6);
			break;
		case 7:
			setLevelAndDescTxt("七级勋章", "获得爱心成就七级勋章！", "获得签到七级勋章！", 
					R.drawable.achievement_icon_love_level_7, R.drawable.achievement_icon_sign_level_7);
			break;
		case 8:
			setLevelAndDescTxt("八级勋章", "获得爱心成就八级勋章！", "获得签到八级勋章！", 
					R.drawable.achievement_icon_love_level_8, R.drawable.achievement_icon_sign_level_8);
			break;
		case 9:
			setLevelAndDescTxt("九级勋章", "获得爱心成就九级勋章！", "获得签到九级勋章！", 
					R.drawable.achievement_icon_love_level_9, R.drawable.achievement_icon_sign_level_9);
			break;
		case 10:
			setLevelAndDescTxt("十级勋章", "获得爱心成就十级勋章！", "获得签到十级勋章！", 
					R.drawable.achievement_icon_love_level_10, R.drawable.achievement_icon_sign_level_10);
			break;
		}
	}
	
	/**
	 * desc1 and resId1 belong to TYPE_LOVE, desc2 and resId2 to TYPE_SIGN. The level label is set
	 * for every type.
	 */
	private void setLevelAndDescTxt(String level, String desc1, String desc2, int resId1, int resId2) {
		levelTxt.setText(level);
		switch (type) {
			case TYPE_SIGN:
				 levelDescTxt.setText(desc2);
				 levelImg.setImageResource(resId2);
				 break;
			case TYPE_LOVE:
				 levelDescTxt.setText(desc1);
				 levelImg.setImageResource(resId1);
				 break;
			default:
				break;
		}
	}
}
