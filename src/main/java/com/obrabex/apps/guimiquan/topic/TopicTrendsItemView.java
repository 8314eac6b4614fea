/*
 * Builds one row of the topic feed list. The constructor inflates item_topic_trends once and
 * caches its icon, title, content and badge views. setData then fills them from a MainEntity's
 * topic: the first image's small URL is loaded through a web cache into the icon, the title is
 * wrapped in '#', and the badge reflects msgNumber. getView always returns the same inflated view,
 * so one instance backs one row.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class TopicTrendsItemView {
	private ImageView head;
	private TextView title, content, mark;
	private View view = null;
	
	/**
	 * Cache of type "type_cache_post_small_img", fetched once per item view in init.
	 */
	private WebCache webCache;
	
	public TopicTrendsItemView(Activity activity){
		init(activity);
	}
	
	private void init(Activity activity){
		// Inflated without a parent, so the view can be attached later by whatever list shows it.
		view = LayoutInflater.from(activity).inflate(R.layout.item_topic_trends, null);
		head = (ImageView) view.findViewById(R.id.topic_trends_item_icon);
		title = (TextView) view.findViewById(R.id.topic_trends_item_title);
		content = (TextView) view.findViewById(R.id.topic_trends_item_content);
		mark = (TextView) view.findViewById(R.id.topic_trends_item_mark);
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
	}
	
	public View getView(){
		return this.view;
	}
	
	/**
	 * When the entity has no topic entity nothing is updated, so a reused view keeps the previous
	 * row's content.
	 */
	public void setData(MainEntity mainEntity){
		MainTopicEntity topicEntity = mainEntity.getTopicEntity();
		if(null != topicEntity){
			int msgNum = topicEntity.msgNumber;
			
			String imageUrl = "";
			// A missing image list, an empty list or an element of another type throws here; the
			// exception is logged and imageUrl stays empty.
			try {
				imageUrl = ((PostImgEntity) topicEntity.getImgEntitys().get(0)).getImage_small();
			} catch (Exception e) {
				SwitchLogger.e(e);
			}
			
			// head is passed as the callback param and cast back in onDone; progress and failure
			// are ignored, so on failure the icon keeps whatever it showed before.
			webCache.get(imageUrl, new WebCache.GetCallback() {
				
				@Override
				public void onProgress(String url, int progress, Object param) {
				}
				
				@Override
				public void onFail(String url, int reason, Object param) {
				}
				
				@Override
				public void onDone(String url, File file, Object param) {
					Bitmap bm = BitmapUtil.getSuitableBitmap((File) file);
					ImageView imageView = (ImageView) param;
					imageView.setImageBitmap(bm);
				}
			}, head, false);
			
			
			title.setText("#" + topicEntity.getTopicTitle() + "#");
			content.setText(topicEntity.getContent());
			// Badge rule: 0 shows a gray arrow with no text, any other count below 100 shows the
			// number (e.g. 5 shows "5"), and 100 or more shows "99+".
			if(0 == msgNum){
				mark.setBackgroundResource(R.drawable.arrow_gray_big);
				mark.setText("");
			}
			else if(msgNum < 100){
				mark.setBackgroundResource(R.drawable.navi_new_tip_big);
				mark.setText(msgNum + "");
			}
			else{
				mark.setBackgroundResource(R.drawable.message_circle);
				mark.setText("99+");
			}
		}
	}
}
