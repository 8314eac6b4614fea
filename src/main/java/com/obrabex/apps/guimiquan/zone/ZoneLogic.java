/*
 * Helpers for a user profile ("zone") screen. Static renderers fill views from profile data: a
 * star sign from a birth date, a location line with distance, a label strip, a status label, and
 * head and background images loaded through BitmapLoader. Static navigation helpers start other
 * activities with extras. An instance keeps the Activity and a GetAddressUtil over "hometown.json"
 * for city lookups, and its network check gates the H5 score page. The two constellation methods
 * share getMonthAndDay and one table of date ranges.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalPersonActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.UserInfoActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.topic.ZoneTopicsActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

public class ZoneLogic {
	protected static final String TAG = "ZoneLogic";
	private Activity activity;
	private GetAddressUtil getAddressUtil;
	/**
	 * The address lookup is built once per instance and reused by every getProAndCityByCityCode
	 * call.
	 */
	public ZoneLogic(Activity activity){
		this.activity = activity;
		getAddressUtil = new GetAddressUtil(activity, "hometown.json");
	}
	public String getProAndCityByCityCode(String code){
		return getAddressUtil.getCity(code);
	}
	
	/**
	 * The "type_circle_head" type is passed to BitmapLoader as given. Unlike setBackground, there
	 * is no empty-url fallback here.
	 */
	public static void setHeadIcon(ImageView headImg,String url){
		BitmapLoader.execute(url, headImg,"type_circle_head");
	}
	
	/**
	 * An empty date gives the default label and icon. Any other date is reduced to a month.day
	 * number and matched against inclusive ranges, in order.
	 */
	public static void setConstellationByDate(TextView consTl,String date){
		if(TextUtils.isEmpty(date)){
			setTextViewWithDrawbleLeft(consTl, "星座", R.drawable.constellation_default);
			return;
		}
		// Example: "1990-12-25" gives 12.25, which falls in 12.22–12.31 and shows 摩羯. Capricorn
		// has two branches because its range wraps past the year end.
		double monthAndDay = getMonthAndDay(date);
		if(3.21<=monthAndDay && 4.19>=monthAndDay){
			//"白羊座"
			setTextViewWithDrawbleLeft(consTl, "白羊", R.drawable.constellation_aries);
		}else if(4.2<=monthAndDay && 5.2>=monthAndDay){
			//"金牛座"
			setTextViewWithDrawbleLeft(consTl, "金牛", R.drawable.constellation_taurus);
		}else if(5.21<=monthAndDay && 6.21>=monthAndDay){
			//"双子座"
			setTextViewWithDrawbleLeft(consTl, "双子", R.drawable.constellation_gemini);
		}else if(6.22<=monthAndDay && 7.22>=monthAndDay){
			//"巨蟹座"
			setTextViewWithDrawbleLeft(consTl, "巨蟹", R.drawable.constellation_cancer);
		}else if(7.23<=monthAndDay && 8.22>=monthAndDay){
			//"狮子座"
			setTextViewWithDrawbleLeft(consTl, "狮子", R.drawable.constellation_leo);
		}else if(8.23<=monthAndDay && 9.22>=monthAndDay){
			//"处女座"
			setTextViewWithDrawbleLeft(consTl, "处女", R.drawable.constellation_virgo);
		}else if(9.23<=monthAndDay && 10.23>=monthAndDay){
			//"天秤座"
			setTextViewWithDrawbleLeft(consTl, "天秤", R.drawable.constellation_libra);
		}else if(10.24<=monthAndDay && 11.22>=monthAndDay){
			//"天蝎座"
			setTextViewWithDrawbleLeft(consTl, "天蝎", R.drawable.constellation_scorpio);
		}else if(11.23<=monthAndDay && 12.21>=monthAndDay){
			//"射手座"
			setTextViewWithDrawbleLeft(consTl, "射手", R.drawable.constellation_sagittarius);
		}else if(12.22<=monthAndDay && 12.31>=monthAndDay){
			//"摩羯座"
			setTextViewWithDrawbleLeft(consTl, "摩羯", R.drawable.constellation_capricorn);
		}else if(1.01<=monthAndDay && 1.19>=monthAndDay){
			//"摩羯座"
			setTextViewWithDrawbleLeft(consTl, "摩羯", R.drawable.constellation_capricorn);
		}else if(1.2<=monthAndDay && 2.18>=monthAndDay){
			//"水瓶座"
			setTextViewWithDrawbleLeft(consTl, "水瓶", R.drawable.constellation_aquarius);
		}else if(2.19<=monthAndDay && 3.2>=monthAndDay){
			//"双鱼座"
			setTextViewWithDrawbleLeft(consTl, "双鱼", R.drawable.constellation_pisces);
		}else{
			// Numbers that match no range get the default, for example 2.30 from a date string
			// that is not a real date.
			setTextViewWithDrawbleLeft(consTl, "星座", R.drawable.constellation_default);
		}
	}
	
	// "yyyy-MM-dd" -> MM.dd as a number
	private static double getMonthAndDay(String date){
		// Example: "2000-04-20" becomes "2000.04.20", the first '.' is at index 4, and "04.20"
		// parses to 4.2. This is why the range bounds read 4.2 and 5.2 for the 20th.
		String dateStr = date.replaceAll("-", ".");
		int index = dateStr.indexOf(".");
		String day = dateStr.substring(index + 1);
		// The part after the year must parse as a number, or parseDouble throws
		// NumberFormatException.
		return Double.parseDouble(day);
	}
	
	/**
	 * Uses the same ranges as setConstellationByDate but returns the full name ending in 座. It
	 * returns "" for an empty or unmatched date, so both tables must be edited together.
	 */
	public static String getConstellationByDate(String date) {
		if(TextUtils.isEmpty(date)){
			return "";
		}
		double monthAndDay = getMonthAndDay(date);
		if(3.21<=monthAndDay && 4.19>=monthAndDay){
			//"白羊座"
			return "白羊座";
		}else if(4.2<=monthAndDay && 5.2>=monthAndDay){
			//"金牛座"
			return "金牛座";
		}else if(5.21<=monthAndDay && 6.21>=monthAndDay){
			//"双子座"
			return "双子座";
		}else if(6.22<=monthAndDay && 7.22>=monthAndDay){
			//"巨蟹座"
			return "巨蟹座";
		}else if(7.23<=monthAndDay && 8.22>=monthAndDay){
			//"狮子座"
			return "狮子座";
		}else if(8.23<=monthAndDay && 9.22>=monthAndDay){
			//"处女座"
			return "处女座";
		}else if(9.23<=monthAndDay && 10.23>=monthAndDay){
			//"天秤座"
			return "天秤座";
		}else if(10.24<=monthAndDay && 11.22>=monthAndDay){
			//"天蝎座"
			return "天蝎座";
		}else if(11.23<=monthAndDay && 12.21>=monthAndDay){
			//"射手座"
			return "射手座";
		}else if(12.22<=monthAndDay && 12.31>=monthAndDay){
			//"摩羯座"
			return "摩羯座";
		}else if(1.01<=monthAndDay && 1.19>=monthAndDay){
			//"摩羯座"
			return "摩羯座";
		}else if(1.2<=monthAndDay && 2.18>=monthAndDay){
			//"水瓶座"
			return "水瓶座";
		}else if(2.19<=monthAndDay && 3.2>=monthAndDay){
			//"双鱼座"
			return "双鱼座";
		}
		return "";
	}
	
	/**
	 * 给文本框设置drawbleLeft
	 * @param textView 文本框
	 * @param text 要显示的文字
	 * @param id drawbleleft的资源ID
	 */
	private static void setTextViewWithDrawbleLeft(TextView textView,String text,int id){
		Drawable drawable= textView.getContext().getResources().getDrawable(id);
		int margin = GmqUtil.dp2px(textView.getContext(), 1.9F);
		int padding = GmqUtil.dp2px(textView.getContext(), 5F);
		int topMargin = GmqUtil.dp2px(textView.getContext(), 0.5F);
        // setCompoundDrawables draws with the drawable's current bounds, so setBounds must come
        // first. The icon is shifted right by margin and down by topMargin, and its right and
        // bottom edges are pulled in by twice margin.
        drawable.setBounds(margin, topMargin, drawable.getIntrinsicWidth()-2*margin, drawable.getIntrinsicHeight()-2*margin);
        textView.setCompoundDrawablePadding(padding);
        textView.setText(text);
        textView.setCompoundDrawables(drawable,null,null,null);
	}
	
	public static void setBackground(ImageView backGroundImage,String url){
		// A null or blank url shows the bundled default background and loads nothing.
		if(url == null || url.trim().equals("")){
			backGroundImage.setImageResource(R.drawable.zone_default_bg);
			return;
		}
		// The raw value is rewritten through GmqUrlUtil with the view's context before it is
		// loaded with the "type_rect" type.
		url = GmqUrlUtil.getBackgroundUrl(backGroundImage.getContext(), url);
		BitmapLoader.execute(url, backGroundImage,"type_rect");
	}
    
	/**
	 * 数量格式化,超过99999显示为"99999+"
	 */
	public static String formatNum(int num){
		// Example: 100000 gives "99999+", while 99999 stays "99999".
		return num > 99999?"99999+":String.valueOf(num);
	}
	/**
	 * 显示位置
	 */
	public static void setLocationInfo(TextView locationView,PostLocationEntity entity){
		// A null entity shows the "locating" placeholder.
		if(entity == null){
			locationView.setText("定位中");
			return;
		}
		LocationManager locationManager = LocationManager.getInstance();
		// The manager is initialised with the view's context on each call, before the last known
		// location is read.
		locationManager.init(locationView.getContext());
		VLocation myLocation = locationManager.getLastLocation();
		String address = entity.getAddress();
		double lat = entity.getLat();
		double lng = entity.getLng();
		String distance = "";
		// A zero latitude or longitude counts as "no coordinates". The distance then stays "", and
		// the text becomes the address plus a trailing space.
		if (myLocation != null && lat!=0 && lng!=0) {
			distance = entity.getDistatce(myLocation.getLat(), myLocation.getLon());
		}
		// An empty address shows the placeholder even when a distance could be computed.
		if (TextUtils.isEmpty(address)) {
			locationView.setText("定位中");
		} else {
			locationView.setText(address + " " + distance);
		}
	}
	
	public static void renderIdentityAndInterestTable(ZoneEntity zoneEntity, TextView zoneIdentityAndInterestTxt, View zoneIdentityAndInterestTxtParent){
		// When both label lists are null or empty, the text is hidden and the parent shrinks to
		// 100dp. requestLayout is needed because the layout params were changed in place.
		if((zoneEntity.identityLabels == null || zoneEntity.identityLabels.isEmpty()) && (zoneEntity.interestedLabels == null || zoneEntity.interestedLabels.isEmpty())){
			zoneIdentityAndInterestTxt.setVisibility(View.GONE);
			zoneIdentityAndInterestTxtParent.getLayoutParams().height = GmqUtil.dp2px(zoneIdentityAndInterestTxt.getContext(), 100);
			zoneIdentityAndInterestTxtParent.requestLayout();
			return;
		}
		// With any labels present, the parent gets 120dp.
		zoneIdentityAndInterestTxtParent.getLayoutParams().height = GmqUtil.dp2px(zoneIdentityAndInterestTxtParent.getContext(), 120);
		zoneIdentityAndInterestTxt.setVisibility(View.VISIBLE);
		if(zoneEntity.identityLabels == null){
			// Null lists are replaced on the entity itself, so the caller's ZoneEntity is changed
			// by rendering.
			zoneEntity.identityLabels = new ArrayList<LabelEntity>();
		}
		List<LabelEntity> identityLabels = null;
		if(zoneEntity.identityLabels.size() > 4){
			// subList returns a view backed by the entity's list, not a copy.
			identityLabels = zoneEntity.identityLabels.subList(0, 4);
		}else{
			identityLabels = zoneEntity.identityLabels;
		}
		// at most 4 labels in total, identity labels first
		int surplusNum = 4 - identityLabels.size();
		
		if(zoneEntity.interestedLabels == null){
			zoneEntity.interestedLabels = new ArrayList<LabelEntity>();
		}
		
		List<LabelEntity> interestedLabels;
		if(surplusNum <= 0){
			interestedLabels = new ArrayList<LabelEntity>();
		}else{
			if(zoneEntity.interestedLabels.size() > surplusNum){
				interestedLabels = zoneEntity.interestedLabels.subList(0, surplusNum);
			}else{
				interestedLabels = zoneEntity.interestedLabels;
			}
		}
		
		// Each name is followed by four spaces, so the text always ends with padding.
		StringBuffer s = new StringBuffer();
		for(LabelEntity label:identityLabels){
			s.append(label.getName() + "    ");
		}
		for(LabelEntity label:interestedLabels){
			s.append(label.getName() + "    ");
		}
		zoneIdentityAndInterestTxt.setText(s);
	}

	/**
	 * Only the first status label is used. The view is hidden when the list is null or empty, or
	 * when that first name is empty.
	 */
	public static void renderStatusLabelTxt(TextView zoneStatusLabelTxt, List<LabelEntity> statusLabels) {
		StringBuffer s = new StringBuffer();
		if(statusLabels != null && !statusLabels.isEmpty()){
			s.append(statusLabels.get(0).getName());
		}

		if(TextUtils.isEmpty(s.toString())){
			zoneStatusLabelTxt.setVisibility(View.GONE);
		}else{
			zoneStatusLabelTxt.setVisibility(View.VISIBLE);
			zoneStatusLabelTxt.setText(s.toString());
		}
	}

	/**
	 * 跳到她的话题页面
	 */
	public static void goToHerTopicsActivity(Activity activity, String userId, String userName){
		// The user id and name travel under these bundle keys, and the receiving screen must read
		// the same keys.
		Intent intent = new Intent(activity, ZoneTopicsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bundle_key_user_id", userId);
		bundle.putString("bundle_key_user_name", userName);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 勋章
	 */
	public static void goToMedalPersonActivity(Activity activity, String userId) {
		Intent intent = new Intent();
		intent.putExtra("userId", userId);
		intent.setClass(activity, MedalPersonActivity.class);
		activity.startActivity(intent);
	}
	public static void  gotoUserInfoActivity(Activity activity,ZoneEntity zoneEntity){
		Intent intent = new Intent(activity,UserInfoActivity.class);
		// The whole entity goes as an extra, so ZoneEntity must be a type putExtra accepts, such
		// as Serializable or Parcelable.
		intent.putExtra("entity", zoneEntity);
		activity.startActivity(intent);
	}
	/**
	 * On failure it shows the load-failed tip itself, so callers only need to check the result.
	 */
	public boolean isNetConnected(){
		boolean isConnected = NetUtil.isConnected(this.activity);
		if(!isConnected){
			Tip.show(this.activity, R.string.load_failed_tip);
		}
		return isConnected;
	}
	public void gotoHerScoreActivity(Activity activity, String userId) {
		// When offline it returns without navigating, and the tip has already been shown.
		if(!isNetConnected()){
			return;
		}
		String params = "userId="+userId;
		// Opens the H5 score page at a relative path, with userId as the query string and 积分 as
		// the title.
		ActivityJump.gotoH5Activity(activity, "/my_integral.html?"+params, "积分");
	}
}
