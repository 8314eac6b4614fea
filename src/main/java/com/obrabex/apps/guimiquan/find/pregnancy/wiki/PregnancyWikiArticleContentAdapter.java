/*
 * Renders an article body as a list of rows, each either a text paragraph or a picture.
 * getViewTypeCount and getItemViewType report two row kinds to the ListView, so a recycled view
 * only comes back for a row of the same kind, and the ViewHolder in its tag always has the
 * matching field set. getView inflates and tags a new row only when none is recycled, then setData
 * fills it according to the entity type. Pictures are sized from the screen width and the entity
 * ratio before the image is requested. The list is held by reference, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class PregnancyWikiArticleContentAdapter extends BaseAdapter
{
	private Activity activity;
	private List<PregnancyWikiArticleContentEntity> dataList;
	
	public PregnancyWikiArticleContentAdapter(Activity activity, List<PregnancyWikiArticleContentEntity> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}
	
	class ViewHolder {
		// 文字布局
		TextView contentTxt;
		// 图片布局
		ImageView contentImg;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public PregnancyWikiArticleContentEntity getItem(int position) {
		return dataList.get(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Only TYPE_PIC maps to 1; TYPE_TXT and any unknown type map to 0, so an unknown entry gets a
	 * text row that setData leaves untouched.
	 */
	@Override
	public int getItemViewType(int position) {
		if (getItem(position).getType() == PregnancyWikiArticleContentEntity.TYPE_PIC) {
			return 1;
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// getItemViewType only returns 0 or 1, so the default branch is never reached here.
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(activity).inflate(R.layout.view_pregnancy_wiki_article_content_text_item, parent, false);
				viewHolder = getContentTxtView(convertView, parent);
				break;
			case 1:
				convertView = LayoutInflater.from(activity).inflate(R.layout.view_pregnancy_wiki_article_content_image_item, parent, false);
				viewHolder = getContentImgView(convertView, parent);
				break;
			default:
				break;
			}
		}
		else {
			// A recycled row already carries the holder that getContentTxtView or
			// getContentImgView tagged onto it.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		setData(getItem(position), viewHolder);
		return convertView;
	}
	
	private ViewHolder getContentTxtView(View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contentTxt = (TextView) convertView.findViewById(R.id.contentTxt);
		convertView.setTag(viewHolder);
		return viewHolder;
	}
	
	private ViewHolder getContentImgView(View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contentImg = (ImageView) convertView.findViewById(R.id.contentImg);
		convertView.setTag(viewHolder);
		return viewHolder;
	}
	
	private void setData(PregnancyWikiArticleContentEntity pregnancyWikiArticleContentEntity, ViewHolder viewHolder) {
		switch (pregnancyWikiArticleContentEntity.getType()) {
		case PregnancyWikiArticleContentEntity.TYPE_TXT:
			viewHolder.contentTxt.setText(pregnancyWikiArticleContentEntity.getContent());
			break;
		case PregnancyWikiArticleContentEntity.TYPE_PIC:
			loadBitmap(viewHolder.contentImg, pregnancyWikiArticleContentEntity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Width is the screen width minus 30dp, and height is width divided by ratio. For example, on
	 * a 1080px screen where 30dp is 90px the width is 990, and a ratio of 1.5 gives a height of
	 * 660. The params are set on every bind because a recycled image row may still carry the
	 * previous picture's size.
	 */
	private void loadBitmap(ImageView imageView, PregnancyWikiArticleContentEntity pregnancyWikiArticleContentEntity) {
		int width = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 30);
		int height = (int) (width / pregnancyWikiArticleContentEntity.getRatio());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(layoutParams);
		BitmapLoader.execute(pregnancyWikiArticleContentEntity.getContent(), imageView, "type_rect");
	}
}
