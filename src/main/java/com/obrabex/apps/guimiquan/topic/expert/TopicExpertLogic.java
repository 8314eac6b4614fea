/*
 * Turns server JSON about topic experts into TopicExpertUserEntity objects and fills list-row
 * views from them. parseMemberList builds full entities, including birth and the three label
 * lists, while parseActiveUserList builds two lighter ranking lists; both go through parseEntity,
 * which hands label arrays to parseLabelList. The display helpers then read those entities, asking
 * MineFriendModel for friend names and tags and ZoneLogic for the constellation text. The Activity
 * given to the constructor supplies resources and the context for the dp-to-pixel conversions.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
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

public class TopicExpertLogic {
	private Activity activity = null;
	
	protected TopicExpertLogic(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Expects a "data" array whose elements each become a full entity. Every element must carry
	 * the "status", "labels" and "interests" arrays, or getJSONArray throws and the whole parse
	 * fails.
	 */
	protected List<BaseItemEntity> parseMemberList(JSONObject jsonObj) throws JSONException {
		JSONArray datasObj= jsonObj.getJSONArray("data");
		List<BaseItemEntity> items = new ArrayList<BaseItemEntity>();
		for(int i = 0;i < datasObj.length();++ i){
			TopicExpertUserEntity item = parseEntity(datasObj.getJSONObject(i),true);
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Returns exactly two lists in a fixed order: index 0 is the heat ranking from "heatRankTop"
	 * and index 1 is the post-count ranking from "addThreadRankTop". Entities here skip birth and
	 * labels, so their label lists stay null.
	 */
	protected List<List<TopicExpertUserEntity>> parseActiveUserList(JSONObject jsonObj) throws JSONException {
		 List<List<TopicExpertUserEntity>> listUser = new ArrayList<List<TopicExpertUserEntity>>();
		JSONObject datasObj= jsonObj.getJSONObject("data");
		JSONArray datasHeat = datasObj.getJSONArray("heatRankTop");
		JSONArray datasAddTheadCount = datasObj.getJSONArray("addThreadRankTop");
		//热度榜
		List<TopicExpertUserEntity> heatRankTop = new ArrayList<TopicExpertUserEntity>();
		for(int i = 0;i < datasHeat.length();++ i){
			TopicExpertUserEntity item = parseEntity(datasHeat.getJSONObject(i),false);
			heatRankTop.add(item);
		}
		//发帖榜
		List<TopicExpertUserEntity> addTheadCountRankTop = new ArrayList<TopicExpertUserEntity>();
		for(int i = 0;i < datasAddTheadCount.length();++ i){
			TopicExpertUserEntity item = parseEntity(datasAddTheadCount.getJSONObject(i),false);
			addTheadCountRankTop.add(item);
		}
		
		listUser.add(heatRankTop);
		listUser.add(addTheadCountRankTop);
		return listUser;
	}
	
	/**
	 * The id passed to the constructor uses JSONObject.getString, which throws when "userid" is
	 * missing; the remaining fields go through JsonUtil. When is_all is false, birth and the label
	 * lists stay unset.
	 */
	private TopicExpertUserEntity parseEntity(JSONObject json, boolean is_all) throws JSONException {
		TopicExpertUserEntity item = new TopicExpertUserEntity(json.getString("userid"));
		item.setUserId(JsonUtil.getString(json, "userid"));
		item.setUsername(JsonUtil.getString(json, "username"));
		item.setIcon(JsonUtil.getString(json, "usericon"));
		item.setAge(JsonUtil.getInt(json, "age"));
		item.setAbout(JsonUtil.getString(json, "about"));
		item.setLevel(JsonUtil.getInt(json, "level"));
		item.setLocalAddr(JsonUtil.getString(json, "localAddr"));
		item.setHometown(JsonUtil.getString(json, "hometown"));
		// The entity's status field is filled from the "homeStatus" key, not from "status", which
		// holds the state labels below.
		item.setStatus(JsonUtil.getInt(json, "homeStatus"));
        item.setBusiness(JsonUtil.getBoolean(json, "isBusiness"));
        item.setSeller(JsonUtil.getBoolean(json, "isSeller"));
        item.setOnline(JsonUtil.getBoolean(json, "isOnline"));
        item.setOwner(JsonUtil.getBoolean(json, "isOwner"));
        if(is_all){
        	item.setBirth(JsonUtil.getString(json, "birth"));
        	item.setStateLabels(parseLabelList(json.getJSONArray("status")));
        	item.setIdentityLabels(parseLabelList(json.getJSONArray("labels")));
        	item.setInterestedLabels(parseLabelList(json.getJSONArray("interests")));
		}
	
		return item;
	}
	
	private List<LabelEntity> parseLabelList(JSONArray jsonArray)throws JSONException {
		List<LabelEntity> labels = new ArrayList<LabelEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject labelObj = jsonArray.getJSONObject(i);
			LabelEntity label = LabelEntity.parseToLabelEntity(labelObj);
			labels.add(label);
		}

		return labels;
	}
		
	/**
	 * A friend's display name from the address book takes precedence over the server username; for
	 * anyone else the raw username is returned.
	 */
	protected String getName(TopicExpertUserEntity item){
		AddressBookData data = MineFriendModel.instance().getFriendInfo(item.getUserId());
		if(data != null){
			return data.getShowName();
		}
		return item.getUsername();
	}
	
	/**
	 * Uses a non-blank current address first, then a non-blank hometown. Whitespace-only values
	 * count as blank, so "  " in both falls through to the placeholder.
	 */
	private String getAddress(TopicExpertUserEntity item){
		if(item.getLocalAddr() != null && item.getLocalAddr().trim().length() > 0){
			return item.getLocalAddr();
		}
		if(item.getHometown() != null && item.getHometown().trim().length() > 0){
			return item.getHometown();
		}		
		
		return "定位中";
	}
	
	/**
	 * Both branches reset the background and padding because the same TextView may be reused for a
	 * different user.
	 */
	protected void setTag(TextView tag,TopicExpertUserEntity item){
		if (item.isOwner()) {
			tag.setBackgroundResource(R.drawable.topic_expert_owner_tag_bg);
			int v_padding = GmqUtil.dp2px(activity, 1);
			int h_padding = GmqUtil.dp2px(activity, 5);
			tag.setPadding(h_padding, v_padding, h_padding, v_padding);
			tag.setText("圈主");
		} else {
			tag.setBackgroundColor(0);
			tag.setPadding(0, 0, 0, 0);	
			if(MineFriendModel.instance().isFriend(item.getUserId())){
				tag.setText(activity.getResources().getString(R.string.topic_expert_friend_tag));
			}else{		
				tag.setText("");		
			}							
		}
		
	}
	
	/**
	 * A null or empty URL shows the default topic icon instead of starting a load, which also
	 * replaces any image left from a previous user.
	 */
	protected void loadBitmap(ImageView icon,String url){
		if(!TextUtils.isEmpty(url)){
			BitmapLoader.execute(url, icon, "type_circle_head");
		}else{
			icon.setImageResource(R.drawable.topic_default_icon);	
		}		
	}
	
	/**
	 * Only the first state label is shown, with the state icon on the left. With a null or empty
	 * list, both the text and the icon are cleared.
	 */
	protected void showStatesTxt(TextView txt, TopicExpertUserEntity item){
		List<LabelEntity> users = item.getStateLabels();
		if(users == null || users.size() == 0){
			txt.setText("");
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			return;
		}		
		txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_expert_state_icon, 0, 0, 0);
		txt.setText(users.get(0).getName());
	}
	
	/**
	 * Returns the current text plus a five-space separator when the text is non-empty, so
	 * successive calls build "A     B     C".
	 */
	private String getPreString(TextView view){
		String s = view.getText().toString();
		if(!TextUtils.isEmpty(view.getText())){			
			s += "     ";
		}
		return s;
	}
	
	/**
	 * Identity labels come before interest labels. Both lists must be non-null, which holds only
	 * for entities from parseMemberList. Example: three identity and two interest labels show the
	 * three identity ones and the first interest label.
	 */
	protected void showLabels(TextView view, TopicExpertUserEntity item){		
		//身份标签和兴趣合并
		List<LabelEntity> users = new ArrayList<LabelEntity>();
		users.addAll(item.getIdentityLabels());
		users.addAll(item.getInterestedLabels());
		//标签和兴趣标签展示初始化
		view.setText("");
		if(users.size() == 0){
			view.setVisibility(View.GONE);
			return;
		}
		//最多显示4个标签
		for(int i = 0;i < 4; i++){
			// Stops at the end of the list, so the VISIBLE call below still runs
			// when there are fewer than 4 labels.
			if(i >= users.size())break;
			view.setText(getPreString(view) + users.get(i).getName());			
		}
		view.setVisibility(View.VISIBLE);					
	}
	
	/**
	 * Hands txt and the birth string to ZoneLogic, then resizes the view's left drawable. A left
	 * compound drawable must already be set on txt.
	 */
	protected void setConstellationByDate(TextView txt, TopicExpertUserEntity item){	
		ZoneLogic zoneLogic = new ZoneLogic(activity);
		zoneLogic.setConstellationByDate(txt,item.getBirth());
		setTextViewWithDrawbleLeft(txt);
	}
	
	/**
	 * Index 0 of getCompoundDrawables is the left drawable, and these bounds shrink it inside its
	 * intrinsic size. If the insets come to 7px and 6px on a 40x40 drawable, the bounds are left
	 * 13, top 7, right 40-14+6=32 and bottom 40-14=26.
	 */
	private void setTextViewWithDrawbleLeft(TextView view){
		Drawable drawable = view.getCompoundDrawables()[0]; 
		int left_padding = GmqUtil.dp2px(activity, 3.5f);
		int txt_pad = GmqUtil.dp2px(activity, 3);
		int width = drawable.getIntrinsicWidth() - left_padding * 2 + txt_pad;
		drawable.setBounds(left_padding + txt_pad, left_padding , width, drawable.getIntrinsicHeight() - left_padding * 2);
	}

	/**
	 * Applies the same shrinking with a 1dp inset: at 3px on a 36x36 drawable, the bounds run from
	 * 3,3 to 30,30. A left compound drawable must already be set on txt.
	 */
	protected void setAddress(TextView txt, TopicExpertUserEntity item){
		txt.setText(getAddress(item));
		Drawable drawable = txt.getCompoundDrawables()[0]; 
		int left_padding = GmqUtil.dp2px(activity, 1f);		
		int width = drawable.getIntrinsicWidth() - left_padding * 2;
		drawable.setBounds(left_padding, left_padding, width, drawable.getIntrinsicHeight() - left_padding * 2);
	}

}
