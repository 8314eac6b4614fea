/*
 * Shows a list of the user's own replies, one row per MySpeechReplyEntity. Each row gets an avatar
 * loaded through a web cache, the reply time, the reply text with smile parsing, and a line about
 * the post replied in. getView chooses between two text layouts depending on whether the reply is
 * aimed at another user (getReply() non-null). getPostContent turns the post entity into display
 * text for both layouts.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.List;

public class MySpeechReplyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so getCount and getView read the list as it stands when the list redraws.
	 */
	private List<MySpeechReplyEntity> replyPojos;

	private WebCache webCache;

	public MySpeechReplyAdapter(Context context,
			List<MySpeechReplyEntity> replyPojos) {
		this.context = context;
		this.replyPojos = replyPojos;
		this.inflater = LayoutInflater.from(context);

		// Obtained from WebCacheCfg under the user-head-image key and used only for avatar loading
		// in getView.
		this.webCache = WebCacheCfg.getInstance().getWebCache(context,
				"type_cache_user_head_img");
	}

	@Override
	public int getCount() {
		return this.replyPojos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; the child lookups below still run on every
		// call because no holder is kept on the row.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.item_myspeech_reply, null);
		}
		MySpeechReplyEntity replyPojo = this.replyPojos.get(position);
		ImageView imgvIcon = (ImageView) convertView
				.findViewById(R.id.my_reply_icon);
		TextView tvTime = (TextView) convertView
				.findViewById(R.id.my_reply_time);
		SmileTextView tvReply = (SmileTextView) convertView
				.findViewById(R.id.my_reply_reply);
		// The parser is bound on every call because a recycled row reaches here with the previous
		// item's state.
		tvReply.bindSmileParser(SmileBusiness.getSmileParser(context));

		SmileTextView tvContent = (SmileTextView) convertView
				.findViewById(R.id.my_reply_content);
		tvContent.bindSmileParser(SmileBusiness.getSmileParser(context));
		/**
		 * 异步加载用户头像
		 */
		this.webCache.get(replyPojo.getIcon(), new WebCache.GetCallback() {
			@Override
			public void onProgress(String url, int progress, Object extData) {
			}

			@Override
			public void onFail(String url, int code, Object extData) {
				ImageView imgv = (ImageView) extData;
				// On failure the avatar falls back to the default round icon.
				imgv.setImageResource(R.drawable.icon_default_cricle);
			}

			@Override
			public void onDone(String url, File file, Object extData) {
				// Missing file or view leaves the current image as it is.
				if(null==file||null==extData){
					return;
				}
				// decodeFile returns null when the file cannot be decoded, in which case nothing
				// is shown; otherwise the bitmap goes through BitmapHelper.createCircleImage
				// before display.
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				ImageView imgv = (ImageView) extData;
				if (null != imgv && null != bm)
					imgv.setImageBitmap(BitmapHelper.createCircleImage(bm));
			}
		}, imgvIcon, false);

		tvTime.setText(replyPojo.getDateLine());
		// No reply target: the message is shown as is and the content line describes the post
		// itself.
		if(replyPojo.getReply() == null){
			tvReply.setText(replyPojo.getMessage());
			tvReply.showSmile();
			// Deleted post: the post's text is used when the passive object is still present,
			// otherwise the fixed deleted notice; either way the whole string is wrapped in one
			// font tag.
			if(replyPojo.isPostDeleted()){
				String showTextString = "帖子已删除";
				if(replyPojo.getPassiveObject() != null){
					showTextString = getPostContent(replyPojo.getPassiveObject());
				}
				tvContent.setText(Html.fromHtml("<font color=\"#ff0000\">"+showTextString+"</font>"));
				tvContent.showSmile();
			}
			else{
				// Example: for a TextItemEntity with content "hi" this becomes the colored prefix
				// followed by "hi"; with no passive object only the prefix is shown.
				String showTextString = "<font color=\"#ff0000\">回复帖子：</font>";
				if(replyPojo.getPassiveObject() != null){
					showTextString += getPostContent(replyPojo.getPassiveObject());
				}
				tvContent.setText(Html.fromHtml(showTextString));
				tvContent.showSmile();
			}
		}
		else{
			// Reply to another user: fixed reply word, then the nickname as "@name" in a font tag,
			// then the message parsed for smiles.
			tvReply.setText("回复");
			String replyNickName = "<font color=\"#ff0000\">@"+replyPojo.getReply().getNickname()+"</font>";
			tvReply.appendHtmlString(replyNickName);
			tvReply.appendSmileString(replyPojo.getMessage());
			
			String showTextString = "<font color=\"#ff0000\">在帖子：</font>";
			// A deleted post replaces the whole prefix; otherwise the post text or a not-found
			// notice is appended to it.
			if(replyPojo.isPostDeleted()){
				showTextString = "<font color=\"#ff0000\">帖子已删除</font>";
			}
			else{
				if(replyPojo.getPassiveObject() != null){
					showTextString += getPostContent(replyPojo.getPassiveObject());
				}
				else{
					showTextString += "<font color=\"#ff0000\">帖子不存在</font>";
				}
			}
			tvContent.setText(Html.fromHtml(showTextString));
			tvContent.showSmile();
		}
		return convertView;
	}

	/**
	 * Only TextItemEntity yields real content; any other post type gets the unsupported-post
	 * string resource.
	 */
	private String getPostContent(PostItemBaseEntity itemEntity){
		String showTextString = "";
		if(itemEntity instanceof TextItemEntity){
			TextItemEntity textEntity = (TextItemEntity)itemEntity;
			showTextString = textEntity.getContent();
		}
		else{
			showTextString = context.getResources().getString(R.string.content_unsurpport_post);
		}
		return showTextString;
	}
}
