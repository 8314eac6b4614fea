/*
 * Helpers for the love-list screen: turning one JSON user object into a GmsLoveUser, and writing
 * that user's fields into a row's views. The activity uses parseUserEntity while parsing
 * responses. The adapter keeps one instance and calls the display methods for each row it binds.
 * The held Activity is used for dp conversion and for building ZoneLogic.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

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
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsLoveListLogic {
	
	private Activity activity;
	
	protected GmsLoveListLogic(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Integer flags count as true only when they equal 1. The three label arrays are read with
	 * getJSONArray, so a response missing any of them throws JSONException and fails the whole
	 * page.
	 */
	protected GmsLoveUser parseUserEntity(JSONObject json) throws JSONException {
		GmsLoveUser user = new GmsLoveUser();
		user.setUserId(JsonUtil.getString(json, "userid"));
		user.setUserName(JsonUtil.getString(json, "username"));
		user.setIcon(JsonUtil.getString(json, "usericon"));
		user.setAge(JsonUtil.getInt(json, "age"));
		user.setBirth(JsonUtil.getString(json, "birth"));
		user.setLevel(JsonUtil.getInt(json, "level"));
		user.setHometown(JsonUtil.getString(json, "hometown"));
		user.setBussiness(JsonUtil.getInt(json, "isBusiness") == 1 ? true : false);
		user.setSeller(JsonUtil.getInt(json, "isSeller") == 1 ? true : false);
		user.setStatus(JsonUtil.getInt(json, "homeStatus"));
		user.setOnline(JsonUtil.getInt(json, "isOnline") == 1 ? true : false);
		user.setStateLabels(parseLabelList(json.getJSONArray("status")));
		user.setIdentityLabels(parseLabelList(json.getJSONArray("labels")));
		user.setInterestedLabels(parseLabelList(json.getJSONArray("interests")));
		return user;
	}

	/**
	 * A friend's display name from the address book takes priority; otherwise the server username
	 * is returned, which may be null.
	 */
	protected String getName(GmsLoveUser user){
		String name = user.getUserName();
		AddressBookData addressBookData = MineFriendModel.instance().getFriendInfo(user.getUserId());
		if(addressBookData!=null){
			name = addressBookData.getShowName();
		}
		return name;
	}
	
	private List<LabelEntity> parseLabelList(JSONArray array) throws JSONException {
		List<LabelEntity> labels = new ArrayList<LabelEntity>();
		for(int i=0;i<array.length();i++) {		
			labels.add(LabelEntity.parseToLabelEntity(array.getJSONObject(i)));
		}
		return labels;
	}
	
	protected void showIcon(ImageView iconView, String iconUrl) {
		if(!TextUtils.isEmpty(iconUrl)) {
			BitmapLoader.execute(iconUrl, iconView, "type_circle_head");
		} else {
			iconView.setImageResource(R.drawable.common_default_icon);
		}
	}
	
	/**
	 * Only the first state label is shown, with a dot on its left. With no labels, both the text
	 * and the dot are cleared so a recycled row shows nothing stale.
	 */
	protected void showStatesTxt(TextView statusTxt, GmsLoveUser user) {
		List<LabelEntity> labels = user.getStateLabels();
		if(labels == null || labels.size() == 0) {
			statusTxt.setText("");
			statusTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			statusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_dot, 0, 0, 0 );
			statusTxt.setText(labels.get(0).getName());
		}
	}
	/**
	 * Adds five spaces as a separator only when the view already has text, so the first label gets
	 * no leading gap.
	 */
	private String getPreString(TextView tv){
		String stringPre = tv.getText().toString();
		return !TextUtils.isEmpty(tv.getText()) ? stringPre + "     " : stringPre ;
	}
	/**
	 * Identity labels come before interest labels. The text is cleared first so getPreString
	 * starts empty; for example, labels A to E give "A     B     C     D". With no labels the view
	 * is hidden.
	 */
	protected void showLabels(TextView txt, GmsLoveUser user) {
		List<LabelEntity> labels =  new ArrayList<LabelEntity>();
		labels.addAll(user.getIdentityLabels());
		labels.addAll(user.getInterestedLabels());
		txt.setText("");
		
		if(labels.size() == 0){
			txt.setVisibility(View.GONE);
			return;
		}
		
		// Show at most the first four labels
		for(int i=0;i<4;i++){
			if(i>=labels.size()){
				break;
			}
			txt.setText(getPreString(txt) + labels.get(i).getName());
		}	
		txt.setVisibility(View.VISIBLE);
	}
	
	protected void setConstellationByDate(TextView constellationTxt, GmsLoveUser user){
		ZoneLogic zoneLogic = new ZoneLogic(activity);
		zoneLogic.setConstellationByDate(constellationTxt,user.getBirth());
		
		setTextViewWithDrawbleLeft(constellationTxt);
	}
	
	/**
	 * Assumes the view already has a left compound drawable. With l = 3.5dp and b = 3dp in px, say
	 * 7 and 6, a W×H drawable gets bounds (13, 7, W-8, H-14).
	 */
	private void setTextViewWithDrawbleLeft(TextView iconTxt){
		Drawable constellationDrawable = iconTxt.getCompoundDrawables()[0];
		int leftDp = GmqUtil.dp2px(activity, 3.5f);
		int bottomDp = GmqUtil.dp2px(activity, 3f);
		constellationDrawable.setBounds(
				leftDp+bottomDp, 
				leftDp, 
				constellationDrawable.getIntrinsicWidth()-leftDp*2+bottomDp, 
				constellationDrawable.getIntrinsicHeight()-leftDp*2
		);
	}
	
	protected void setAddress(TextView addressTxt, String address){
		if(TextUtils.isEmpty(address)) {
			// An empty or null hometown shows the 定位中 placeholder text.
			addressTxt.setText("定位中");
		} else {
			addressTxt.setText(address);
		}
		// The left icon is inset by 1dp from its intrinsic size; at 2px per dp, a W×H icon gets
		// bounds (2, 2, W-4, H-4).
		Drawable iconDrawable = addressTxt.getCompoundDrawables()[0];
		int dp = GmqUtil.dp2px(activity, 1f);
		iconDrawable.setBounds(
				dp, dp, 
				iconDrawable.getIntrinsicWidth()-dp*2,
				iconDrawable.getIntrinsicHeight()-dp*2);
	}
}
