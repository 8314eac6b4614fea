/*
 * Adapter that draws one row per post in the user's post list. Each row shows an avatar, the post
 * time, the text content with smileys, and the reply count. Anonymous posts get a fixed avatar
 * path. Deleted posts are drawn in red, and non-text posts get a placeholder string.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class MySpeechPostAdapter extends BaseAdapter {

	private List<BaseItemEntity> itemEntities;
	private Context context;
	private LayoutInflater inflater;
	
	public MySpeechPostAdapter(Context context, List<BaseItemEntity> itemEntities) {
		this.context = context;
		this.itemEntities = itemEntities;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemEntities.size();
	}

	@Override
	public PostItemBaseEntity getItem(int position) {
		// Every element must be a PostItemBaseEntity, otherwise the cast throws
		// ClassCastException.
		return (PostItemBaseEntity)itemEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Rows are recycled; when convertView is reused, only the view lookups and bindings
			// below run.
			convertView = inflater.inflate(R.layout.item_myspeech_post, null);
		}
		PostItemBaseEntity postEntity = getItem(position);
	
		ImageView icon = (ImageView)convertView.findViewById(R.id.my_post_icon);
		TextView time = (TextView)convertView.findViewById(R.id.my_post_time);
		SmileTextView content = (SmileTextView)convertView.findViewById(R.id.my_post_content);
		// The parser is rebound on each bind, and showSmile below renders smileys from the text
		// set in between.
		content.bindSmileParser(SmileBusiness.getSmileParser(context));

		TextView replyNum = (TextView)convertView.findViewById(R.id.my_post_replyNum);

		// Used for anonymous posts so the author's own icon is never loaded for them.
		String headIcon = "/resources/avatars/anonymous.jpg";
		if (!postEntity.isAnonymous()) {
			headIcon = postEntity.getAuthorEntity().getIcon();
		}
		NBitmapLoader.execute(headIcon, icon, "type_circle");
		
		time.setText(postEntity.getPostTime());
		
	
		
		
		if(postEntity instanceof TextItemEntity) {
			TextItemEntity textItemEntity = (TextItemEntity)postEntity;
			if(postEntity.isDeleted()!=0){
				// The content is HTML-escaped before being wrapped in the red font tag, so markup
				// inside the post shows as literal text.
				String msg="<font color= '#ff0000'>"+TextUtils.htmlEncode(String.valueOf(textItemEntity.getContent()))+"</font>";
				content.setText(Html.fromHtml(msg));
			}else{
				content.setText(textItemEntity.getContent());
			}
			
		} else {
			content.setText(content.getResources().getString(R.string.content_unsurpport_post));
		}
		
		content.showSmile();

		// Drawn in parentheses, for example 12 replies shows as "(12)".
		replyNum.setText("(" + postEntity.getStatusEntity().getReplyTimes() + ")");
		
		return convertView;
	}
}
