/*
 * Binds one SocialPersonData onto the views of a person row: a state label with its icon, up to
 * four other labels, the constellation, a round head image, the address plus distance, and a
 * display name. Each method writes only the views passed to it, so callers can use them in any
 * order for a row. The Activity given at construction is used for dp conversion and to build a
 * ZoneLogic.
 */
package com.obrabex.apps.guimiquan.find.social;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

public class CitySocialLogic {

	private Activity activity;
	
	protected CitySocialLogic(Activity activity) {
		this.activity = activity;
	}
	
	//设置状态标签
	protected void showStatesTxt(TextView stateTxt, SocialPersonData data) {
		// Only the first state label is shown. A null or empty list clears both the text and the
		// left icon, so nothing from an earlier person stays on the view.
		List<LabelEntity> stateLabelList = data.getStateLabels();
		if (null == stateLabelList || stateLabelList.size() == 0) {
			stateTxt.setText("");
			stateTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			stateTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_near_state, 0, 0, 0);
			stateTxt.setText(stateLabelList.get(0).getName());
		}
	}
	
	//设置其他标签
	protected void showLabels(TextView labelTxt, SocialPersonData data) {
		// Identity labels come first, then interested labels, and both lists are expected to be
		// non-null here.
		List<LabelEntity> labelList = new ArrayList<LabelEntity>();
		labelList.addAll(data.getIdentityLabels());
		labelList.addAll(data.getInterestedLabels());
		labelTxt.setText("");
		if (labelList.size() == 0) {
			labelTxt.setVisibility(View.GONE);
		} else {
			// At most the first four labels are joined, with five spaces between them. For names
			// A, B and C the text becomes "A     B     C".
			for (int i = 0; i < 4; i ++) {
				if (i >= labelList.size()) {
					break;
				}
				labelTxt.setText(getPreString(labelTxt) + labelList.get(i).getName());
			}
			labelTxt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the current text with five spaces added, or the empty text unchanged, so the first
	 * label gets no leading gap.
	 */
	private String getPreString(TextView textView) {
    	String preString = textView.getText().toString();
    	if (!TextUtils.isEmpty(textView.getText())) {
    		preString += "     ";
    	}
    	return preString;
    }
	
	//设置星座
	protected void setConstellationByDate(TextView tv, SocialPersonData data) {
		ZoneLogic zoneLogic = new ZoneLogic(activity);
		zoneLogic.setConstellationByDate(tv, data.getBirth());
		// Runs after the constellation is set, because the resize reads whatever left compound
		// drawable the TextView carries at that point.
		setTextViewWithDrawbleLeft(tv);
	}
	
	private void setTextViewWithDrawbleLeft(TextView tv) {
		// Index 0 is the left compound drawable, and the TextView must already carry one.
		Drawable drawable = tv.getCompoundDrawables()[0];
		int frontDrawableReducePx = GmqUtil.dp2px(activity, 3.5f);
		int framePx = GmqUtil.dp2px(activity, 3f);
		// With r and f as the two pixel values and W by H as the intrinsic size, the bounds are
		// (r+f, r, W-2r+f, H-2r), a W-3r by H-3r box shifted right by f. For r=7, f=6 and a 40 by
		// 40 icon this gives (13, 7, 32, 26), a 19 by 19 box.
		drawable.setBounds(frontDrawableReducePx + framePx, 
				frontDrawableReducePx, 
				drawable.getIntrinsicWidth() - frontDrawableReducePx * 2 + framePx, 
				drawable.getIntrinsicHeight() - frontDrawableReducePx * 2);
	}
	
	protected void showHeadImage(ImageView headImg, String url) {
		// Clears the old bitmap first, so the previous image is not shown while the loader fetches
		// url.
		headImg.setImageBitmap(null);
		BitmapLoader.execute(url, headImg, "type_circle");
	}

	//计算距离
	protected void setDistance(SocialPersonData data, VLocation vLocation, 
			ImageView locImg, TextView locationTxt) {
		// Without usable coordinates and an address, the pin is hidden and the text cleared.
		// Otherwise the address is shown and a distance may be appended.
		if (!data.getLocEnable()) {
			locImg.setVisibility(View.GONE);
			locationTxt.setText("");
		} else {
			locImg.setVisibility(View.VISIBLE);
			locationTxt.setText(data.getLocAddress());
			if (null != vLocation) {
				double mSocialPersonLocationDouble = data.getDistanceString(vLocation.getLat(), vLocation.getLon());
				// Distances above 100 are left off and only the address shows. The same happens
				// when no current location is known.
				if (!(mSocialPersonLocationDouble > 100)) {
					String mKm = "";
					//只要显示1位小数就行
					mSocialPersonLocationDouble = mSocialPersonLocationDouble * 10;
					mSocialPersonLocationDouble = (int)mSocialPersonLocationDouble;
					mSocialPersonLocationDouble = mSocialPersonLocationDouble / 10;
					if (mSocialPersonLocationDouble <= 1) {
						mKm = "<1.0KM";
					} else {
						mKm = mSocialPersonLocationDouble + "KM";
					}
					locationTxt.setText(locationTxt.getText() + " " + mKm);
				}
			}
		}
	}

	protected String getName(SocialPersonData socialPersonData) {
		// A friend entry for this user id takes priority and supplies its show name. Otherwise the
		// name from the person data is used.
		AddressBookData data = MineFriendModel.instance().getFriendInfo(socialPersonData.getUserId());
		return data != null ? data.getShowName() : socialPersonData.getName();
	}
}
