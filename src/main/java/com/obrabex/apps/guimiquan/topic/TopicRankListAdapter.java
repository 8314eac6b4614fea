/*
 * Binds ranking entries to rows that show the rank number, icon, title, content and a count. The
 * count is follows or focuses, depending on rankListType. The first three positions form their own
 * view type, so the ListView recycles them apart from the other rows. Those three rows get a red
 * rank number and a numbered mark image. getView either inflates and tags a new row or reuses the
 * tagged holder, and then initData fills it for the position.
 */
package com.obrabex.apps.guimiquan.topic;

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
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicRankListAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder{
        public TextView rankingTextView;
        public TextView titleTextView;
        public ImageView iconImageView;
        public TextView contentTextView;
        public TextView numTextView;
        public TextView numTipTextView;
        public ImageView markImageView;
        public RelativeLayout layout;
    }
    
    private Activity activity;
    /**
     * Held by reference rather than copied, so the owner's changes show after
     * notifyDataSetChanged.
     */
    private List<BaseItemEntity> dataList;
    private int rankListType;   //0表示活跃榜,1表示爱心榜

    public TopicRankListAdapter(Activity activity, List<BaseItemEntity> dataList, int rankListType) {
        this.activity = activity;
        this.dataList = dataList;
        this.rankListType = rankListType;
    }
    
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }
    
    @Override
    public BaseItemEntity getItem(int position) {
        // Returns null when there is no list; initData's instanceof check then leaves the row
        // unchanged.
        return dataList == null ? null : dataList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position){
        // Positions 0, 1 and 2 are type 0 and all later ones are type 1. The red text and visible
        // mark set on top rows therefore never carry over into recycled lower rows.
        return 3 > position ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount(){
        // Must match the number of distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.topic_rank_item, parent, false);
            viewHolder = initViewHolder(convertView, parent);
            // The holder is stored on the view so a recycled convertView can get it back through
            // getTag.
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        initData(position, viewHolder);
        
        return convertView;
    }
    
    private ViewHolder initViewHolder(View convertView,ViewGroup parent){
        ViewHolder viewHolder = new ViewHolder();       
        viewHolder.rankingTextView = (TextView) convertView.findViewById(R.id.ranking);
        viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image);
        viewHolder.markImageView = (ImageView) convertView.findViewById(R.id.mark_image);
        viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
        viewHolder.numTextView = (TextView) convertView.findViewById(R.id.num);
        viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content);
        viewHolder.numTipTextView = (TextView) convertView.findViewById(R.id.num_name_tip);
        viewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.rank_item_layout);
        return viewHolder;
    }
    
    private void initData(int position, ViewHolder viewHolder){
        // Rows whose item is not a TopicItemEntity keep whatever the view showed before.
        if(getItem(position) instanceof TopicItemEntity){
        	// Only the first row gets 10 px of top padding. Other rows reset it to 0, because a
        	// recycled first-row view may come back at a different position.
        	if(position == 0){
        		viewHolder.layout.setPadding(0, 10, 0, 0);
        	}else{
        		viewHolder.layout.setPadding(0, 0, 0, 0);
        	} 
            int itemType = getItemViewType(position);
            TopicItemEntity topic = (TopicItemEntity)getItem(position);
            
            loadBitmap(viewHolder, topic);
            
            // Ranks are 1-based, so position 0 shows 1.
            viewHolder.rankingTextView.setText(String.valueOf(position+1));
            viewHolder.titleTextView.setText(topic.getTopicTitle());
            viewHolder.contentTextView.setText(topic.getContent());
            // Type 0 shows the follows count with the activity label, and type 1 shows the focuses
            // count with the favorite label. Any other value leaves both texts as they were.
            if(rankListType == 0){
                viewHolder.numTextView.setText(GmqUtil.convertNumberToThousand(topic.getFollows()));
                viewHolder.numTipTextView.setText(activity.getResources().getString(R.string.num_name_activity));
            }else if(rankListType == 1){
                viewHolder.numTextView.setText(GmqUtil.convertNumberToThousand(topic.getFocuses()));
                viewHolder.numTipTextView.setText(activity.getResources().getString(R.string.num_name_favorite));
            }
            
            if(itemType == 0){
                viewHolder.rankingTextView.setTextColor(activity.getResources().getColor(R.color.red));
                
                // Each of the three type-0 positions gets its own mark drawable.
                switch(position){
                case 0:
                    viewHolder.markImageView.setImageResource(R.drawable.topic_rank_mark_one);
                    break;
                case 1:
                    viewHolder.markImageView.setImageResource(R.drawable.topic_rank_mark_two);
                    break;
                case 2:
                    viewHolder.markImageView.setImageResource(R.drawable.topic_rank_mark_three);
                    break;
                }
                viewHolder.markImageView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void loadBitmap(final ViewHolder viewHolder, final TopicItemEntity topic){
        // Loads the topic image into the icon view, with the "type_topic_round" style passed to
        // BitmapLoader.
        BitmapLoader.execute(topic.getTopicImg(), viewHolder.iconImageView, "type_topic_round");
        
        List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
        imgList.add(new PostImgEntity(topic.getTopicImg()));
    }
    
}
