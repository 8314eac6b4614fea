/*
 * Binds a list of topic search entries to a list view, drawing each entry either as a section
 * heading or as a topic row. Each row type inflates its layout once, keeps its child views in the
 * view's tag, and refills them when the view is reused. Topic rows take one of two layouts. The
 * plain one shows image, title and follower count, and is used when no SearchTextRender is given.
 * The richer one, used when a renderer is given, also shows a description and both counts, with
 * title and description passed through the renderer. Images are loaded through BitmapLoader from a
 * sized URL.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class ThreadsTopicSearchAdapter extends BaseAdapter{ 
    private Activity activity = null;
    private List<ThreadsTopicSearchEntity> list = null;
    /**
     * Optional, and set only at construction, so every topic row in one adapter uses the same
     * layout. That keeps each recycled row view matched to the holder it carries.
     */
    private SearchTextRender textRender = null;
    
    private ThreadsTopicSearchAdapter(){
        
    }
    
    public ThreadsTopicSearchAdapter(Activity activity, List<ThreadsTopicSearchEntity> list){
        this.activity = activity;
        this.list = list;
    }
    
    public ThreadsTopicSearchAdapter(Activity activity, List<ThreadsTopicSearchEntity> list,SearchTextRender textRender){
    	this.activity = activity;
        this.list = list;
        this.textRender = textRender;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no positions and getItem, which
        // does no null check, is not reached.
        return list != null ? list.size() : 0;
    }

    @Override
    public ThreadsTopicSearchEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two recycling pools: type 1 for section headings and type 0 for topic rows. The list
        // view reuses a row view only for an entry of the same type, which is why the tag casts in
        // each branch hold.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // An entry is drawn as a heading when its isTitle flag is set; any other entry is a topic
        // row.
        return list.get(position).isTitle() ? 1 : 0;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                view = getRecommandView(position, view, parent);
                break;

            case 1:
                view = getTitleView(position, view, parent);
                break;
            default:
                // Not reached, since getItemViewType yields only 0 or 1.
                view = null;
                break;
        }
        return view;
    }
    
    private View getTitleView(int position, View view, ViewGroup parent){
        TextView titleView = null; 
        if (null == view) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.threads_topic_recommand_title_item, parent, false);
            
            titleView = (TextView) view
                    .findViewById(R.id.topic_recommand_item_title_msg_txt);
            // For headings the tag is the TextView itself rather than a ViewHolder.
            view.setTag(titleView);
        } else {
            titleView = (TextView) view.getTag();
        }
        ThreadsTopicSearchEntity item = getItem(position);
        titleView.setText(item.getTitleMsg());
        return view;
    }
    
    private View getRecommandView(int position, View view, ViewGroup parent){
        if(this.textRender == null){
        	return getSimpleRecommandView(position,view,parent);
        }else{
        	return getMultiRecommandView(position,view,parent);
        }
    }
    
    private View getSimpleRecommandView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == view) {
            view = LayoutInflater.from(activity).inflate(R.layout.threads_topic_recommand_item, parent, false);
            // The new holder is stored in the view's tag here, so a recycled view skips the
            // findViewById lookups.
            holder = initSimpleRecommandView(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setSimpleRecommandData(holder, position);
        return view;
    }
    
    private View getMultiRecommandView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null; 
        if (null == view) {
            view = LayoutInflater.from(activity).inflate(R.layout.threads_topic_multirecommand_item, parent, false);
            holder = initMultiRecommandView(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setMultiRecommandData(holder, position);
        return view;
    }
    
    private ViewHolder initSimpleRecommandView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.topic_recommand_item_img);
        holder.topicTitleText = (TextView) view.findViewById(R.id.topic_recommand_item_title_txt);
        holder.focusNumText = (TextView)view.findViewById(R.id.topic_recommand_item_focus_num_txt);
        view.setTag(holder);
        return holder;
    }
    
    private ViewHolder initMultiRecommandView(View view){
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.topic_multirecommand_item_img);
        holder.topicTitleText = (TextView) view.findViewById(R.id.topic_mltirecommand_item_title_txt);
        holder.focusNumText = (TextView)view.findViewById(R.id.topic_multirecommand_item_focus_num_txt);
        holder.followNumText = (TextView)view.findViewById(R.id.topic_multirecommand_item_follow_num_txt);
        holder.contentTxt = (CustomTextView)view.findViewById(R.id.topic_multirecommand_item_desc_txt);
        view.setTag(holder);
        return holder;
    }
    
    private void setMultiRecommandData(ViewHolder holder, int position) {
        ThreadsTopicSearchEntity item = getItem(position);
        showImages(holder.imageView, item.getImgUrl());
        renderText(holder.topicTitleText, holder.contentTxt,item);
        // The rich layout shows both focus and follow, each formatted by
        // GmqUtil.convertNumberToThousand. The plain layout shows only follow.
        holder.focusNumText.setText(GmqUtil.convertNumberToThousand(item.getFocus()));
        holder.followNumText.setText(GmqUtil.convertNumberToThousand(item.getFollow()));
    }
    
    private void setSimpleRecommandData(ViewHolder holder, int position) {
        ThreadsTopicSearchEntity item = getItem(position);
        showImages(holder.imageView, item.getImgUrl());
        holder.topicTitleText.setText(item.getTopicTitle());
        // The view named for the focus count shows follow here, as a raw number with a fixed
        // suffix; for example, a follow of 120 becomes "120人关注".
        holder.focusNumText.setText(item.getFollow() + "人关注");
    }
    
    private void showImages(ImageView imageView, String imgUrl) {
        // Hands the sized URL, the target view and the "type_topic_round" style key to
        // BitmapLoader.
        BitmapLoader.execute(GmqUrlUtil.getSizeUrl(imgUrl, 1), imageView, "type_topic_round");
    }
    
    /**
     * 根据渲染好的规则解析文字
     * @param tileView 标题视图
     * @param content 内容视图
     * @param entity Entity对象
     */
    private void renderText(TextView tileView , CustomTextView content ,ThreadsTopicSearchEntity entity){
    	// Both views are cleared first, so a recycled row does not keep the previous item's text
    	// whichever branch follows.
    	tileView.setText("");
    	content.setText("");
    	// A renderer object may still return no render rule; in that case the raw title and
    	// description are shown unchanged.
    	if(this.textRender == null||textRender.getTextRender() == null){
    		tileView.setText(entity.getTopicTitle());
    		content.setText(entity.getContent());
    		return;
    	}
    	((CustomTextView)tileView).setText(new TextEntity(entity.getTopicTitle()).addRender(textRender.getTextRender()));
		content.setText(new TextEntity(entity.getContent()).addRender(textRender.getTextRender()));
    	
    }
    

    /**
     * Cached child views of one topic row. followNumText and contentTxt are bound only by the
     * multi layout and stay null for the plain one.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView topicTitleText;
        TextView focusNumText;
        TextView followNumText; 
        CustomTextView contentTxt; 
        
        
    }
}
