/*
 * Builds the header shown above the assistant's activity list: a profile card filled from a
 * ZoneEntity, plus four links that open H5 help pages. The constructor inflates and wires the
 * views, and setView must then be called with the entity. A tap on the avatar reads that stored
 * entity to open a full-size image viewer. Every tap is counted through MtaNewCfg before it
 * navigates.
 */
package com.obrabex.apps.guimiquan.assistant;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.libs.webCache.WebCache;

import java.util.LinkedList;

public class AssistantHeadView implements View.OnClickListener {
	
	private View    view;
	private ImageView iconImg;
	private TextView  ageTxt;
	private TextView  constellationTxt;
	private ImageView levelImg;
	private TextView  keyWordTxt;
	private TextView  nameTxt;

	private TextView distanceTxt;

	private RelativeLayout bgLayout;
	
	/**
	 * Set only by setView; until then an avatar tap does nothing beyond the analytics count.
	 */
	private ZoneEntity zoneEntity;
	
	private Activity activity;
	private ZoneLogic logic;

	
	public View getView(){
		return view;
	}
	
	public AssistantHeadView(Activity activity){
		this.activity = activity;
		logic = new ZoneLogic(activity);
		initView();
	}
	
	private void initView(){
		// Inflated without a parent; the caller attaches getView() itself, for example as a list
		// header.
		view  = LayoutInflater.from(activity).inflate(R.layout.activity_assistant_head_view, null);
		bgLayout = (RelativeLayout)view.findViewById(R.id.assistant_head_bg_layout);
		
		TextView locationText =  (TextView)view.findViewById(R.id.assistant_head_location_img);
		// The location label is always hidden; the city text goes into distanceTxt instead.
		locationText.setVisibility(View.GONE);

		iconImg           = (ImageView) view.findViewById(R.id.assistant_head_icon);
		levelImg          = (ImageView) view.findViewById(R.id.assistant_head_level_img);
		nameTxt           = (TextView)  view.findViewById(R.id.assistant_head_name_txt);
		ageTxt            = (TextView)  view.findViewById(R.id.assistant_head_age_txt);
		constellationTxt  = (TextView)  view.findViewById(R.id.assistant_head_constellation_txt);
		distanceTxt       = (TextView)  view.findViewById(R.id.assistant_head_distance);
		keyWordTxt        = (TextView)  view.findViewById(R.id.assistant_head_keyWord);
		
		
		TextView deLevelScoreTxt  = (TextView)  view.findViewById(R.id.assistant_deLevel_score_txt);
		TextView deProfilePrivacyTxt  = (TextView)  view.findViewById(R.id.assistant_deProfilePrivacy_txt);
		TextView deQuestionTxt  = (TextView)  view.findViewById(R.id.assistant_deQuestion_txt);
		TextView deSpeechStandardTxt  = (TextView)  view.findViewById(R.id.assistant_deSpeechStandard_txt);

		deLevelScoreTxt.setOnClickListener(this);
		deProfilePrivacyTxt.setOnClickListener(this);
		deQuestionTxt.setOnClickListener(this);
		deSpeechStandardTxt.setOnClickListener(this);
		
		iconImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Resources resrc = activity.getResources();
		switch(v.getId()){
		case R.id.assistant_deLevel_score_txt:
			MtaNewCfg.count(activity, "v191_secretary_score_des");
			ActivityJump.gotoH5Activity(activity, H5URLConfig.CREDITE_LEVEL_URL, resrc.getString(R.string.profile_deLevel_score));			
			
			break;
		case R.id.assistant_deProfilePrivacy_txt:
			MtaNewCfg.count(activity, "v191_secretary_privacy_des");
			ActivityJump.gotoH5Activity(activity, H5URLConfig.PRIVACY_URL, resrc.getString(R.string.profile_deProfilePrivacy));			
			break;
		case R.id.assistant_deQuestion_txt:
			MtaNewCfg.count(activity, "v200_secretary_question");
			// This title is a literal string, while the other links read string resources.
			ActivityJump.gotoH5Activity(activity, H5URLConfig.QUESTION, "常见问题");			
			break;
		case R.id.assistant_deSpeechStandard_txt:
			MtaNewCfg.count(activity, "v191_secretary_speech_standard");
			ActivityJump.gotoH5Activity(activity, H5URLConfig.PENALTY_URL, resrc.getString(R.string.profile_deSpeechStandard));			
			break;
			//顶部头像
		case R.id.assistant_head_icon:
			showHeadImgDialog(zoneEntity);
			break;
		}
	}
	
	private void showHeadImgDialog(ZoneEntity entity){
		MtaNewCfg.count(activity, "v230_personalpictures_click");
    	// The click is counted before this check, so taps made before setView are still recorded.
    	if(entity == null){
    		return;
    	}
    	
    	WebCache webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
		String strUrl = getIconOriUrl(entity.iconOri);
		
		// The thumbnail is entity.icon, and the stripped original URL fills both of the following
		// URL arguments; the viewer gets a one-item group opened at index 0.
		PictureBrowserDataEntity imageEntity = new PictureBrowserDataEntity(entity.icon, strUrl, strUrl, 0, 0, webCache, entity.name);
		LinkedList<PictureBrowserDataEntity> pictureGroup = new LinkedList<PictureBrowserDataEntity>();
		pictureGroup.add(imageEntity);

		ImageViewerDialog dialog = new ImageViewerDialog.Builder(activity, pictureGroup, 0).create();
		dialog.show();
    }
	/**
	 * Removes a "!" and the three characters after it when they end the string. Example:
	 * "a.jpg!abc" has length 9 and "!" at 5, which equals 9 - 4, so "a.jpg" is returned; a first
	 * "!" at any other position returns the URL unchanged.
	 */
	private String getIconOriUrl(String iconUrl){
		int index = iconUrl.indexOf("!");
		if(index == iconUrl.length() -4){//有后缀
			return iconUrl.substring(0, index);
		}else{
			return iconUrl;
		}
	}

	public void setView(ZoneEntity zoneEntity){
		this.zoneEntity = zoneEntity;
		// The header icon uses a sized variant of iconOri, while the image viewer uses the
		// stripped original.
		String iconUrl = GmqUrlUtil.getSizeUrl(zoneEntity.iconOri, 2);
		ZoneLogic.setHeadIcon(iconImg, iconUrl);
		levelImg.setImageResource(UserLevel.getHomeInfoLevImageSourse(zoneEntity.level));
		nameTxt.setText(zoneEntity.name);
		// A negative age hides the label instead of showing a number.
		if(zoneEntity.age >= 0){
			ageTxt.setText(zoneEntity.age + "岁");
		}else{
			ageTxt.setVisibility(View.GONE);
		}
		
		distanceTxt.setVisibility(View.VISIBLE);
		ULog.d("cityCode:"+zoneEntity.cityCode);
		
		// An empty cityCode and a failed lookup both fall back to the same "定位中..." placeholder.
		if(zoneEntity.cityCode != null && !"".equals(zoneEntity.cityCode)){
			
			String city = logic.getProAndCityByCityCode(zoneEntity.cityCode);
			ULog.d("city:" + city);
			
			if(city != null && !"".equals(city)){
				distanceTxt.setText(city);
			}else{
				distanceTxt.setText("定位中...");
			}
		}else{
			distanceTxt.setText("定位中...");
		}
		
		constellationTxt.setText(ZoneLogic.getConstellationByDate(zoneEntity.birth));
		keyWordTxt.setText(zoneEntity.keyWord);
	}


}
