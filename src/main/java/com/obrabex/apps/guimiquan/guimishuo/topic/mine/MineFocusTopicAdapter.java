/*
 * Adapter that lists the user's followed topics from a MineTopicEntity, whose getTopicList()
 * supplies both the row count and the items. Each row shows a title, focus and post counts, a
 * new-count badge, an animated vote-refresh indicator and an icon. Rows are recycled through a
 * ViewHolder stored in the view tag. Every getView call therefore sets each part of the row again,
 * so a reused row does not keep the previous topic's state.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFocusTopicAdapter extends BaseAdapter {
    
    private MineTopicEntity _topicEntity;
    private Activity _activity;
    
    public MineFocusTopicAdapter(Activity activity, MineTopicEntity topicEntiy) {
        
        _activity = activity;
        _topicEntity = topicEntiy;
    }

    @Override
    public int getCount() {
        
        return _topicEntity.getTopicList().size();
    }

    @Override
    public MineTopicItemEntity getItem(int position) {
        
        return _topicEntity.getTopicList().get(position);
    }

    @Override
    public long getItemId(int position) {
        
        // Every row reports id 0, so ids cannot distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        
        // A new row is inflated and its children are looked up once into the holder. A recycled
        // row gets its holder back from the tag.
        if(convertView == null) {
            
            convertView = LayoutInflater.from(_activity).inflate(R.layout.item_topic_mine_focus, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder._iconImg = (ImageView) convertView.findViewById(R.id.topic_mine_focus_imgv_icon);
            viewHolder._voteRefreshImg = (ImageView) convertView.findViewById(R.id.topic_mine_focus_img_vote_refresh);
            viewHolder._newTxt = (TextView)convertView.findViewById(R.id.topic_mine_focus_txt_new);
            viewHolder._nameTxt = (TextView)convertView.findViewById(R.id.topic_mine_focus_txt_title);
            viewHolder._focusNumTxt = (TextView) convertView.findViewById(R.id.topic_mine_focus_txt_focus);
            viewHolder._postNumTxt = (TextView) convertView.findViewById(R.id.topic_mine_focus_txt_post);
            
            convertView.setTag(viewHolder);
        } else {
            
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        MineTopicItemEntity itemEntity = getItem(position);
        TopicItemEntity topicItemEntity = itemEntity.getTopicEntity();
        
        // The badge depends on the count. Above 99 it shows "99+" on the circle background, so 150
        // gives "99+". From 1 to 99 it shows the number itself, so 5 gives "5". Zero or a negative
        // count hides the badge.
        if(itemEntity.getCount() > 99) {
            
            viewHolder._newTxt.setBackgroundResource(R.drawable.message_circle);
            viewHolder._newTxt.setVisibility(View.VISIBLE);
            viewHolder._newTxt.setText("99+");
            
        } else if(itemEntity.getCount() > 0) {
            
            viewHolder._newTxt.setVisibility(View.VISIBLE);
            viewHolder._newTxt.setBackgroundResource(R.drawable.navi_new_tip_big);
            String num = String.valueOf(itemEntity.getCount());
            viewHolder._newTxt.setText(num);
        } else {
            
            viewHolder._newTxt.setVisibility(View.GONE);
        }
        

        // Both branches are needed so that a recycled row whose earlier topic was refreshing stops
        // its animation.
        if(itemEntity.isVoteRefresh()) {
            
            showVoteRefresh(viewHolder._voteRefreshImg);
        } else {
            
            hideVoteRefresh(viewHolder._voteRefreshImg);
        }
        
        viewHolder._nameTxt.setText(topicItemEntity.getTopicTitle());
        viewHolder._focusNumTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFocuses()));
        viewHolder._postNumTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFollows()));

        showImage(viewHolder._iconImg, topicItemEntity.getTopicImg());

        return convertView;
    }

    /**
     * The image's background must be an AnimationDrawable, or the cast throws. The animation is
     * started only if it is not already running, so repeated binds do not restart it.
     */
    private void showVoteRefresh(ImageView img) {

        img.setVisibility(View.VISIBLE);
        AnimationDrawable an = (AnimationDrawable) img.getBackground();
        if(!an.isRunning()) {
            an.start();
        }
    }

    /**
     * Hides the indicator and stops a running animation so it does not keep running while the view
     * is gone.
     */
    private void hideVoteRefresh(ImageView img) {

        img.setVisibility(View.GONE);
        AnimationDrawable an = (AnimationDrawable) img.getBackground();
        if(an.isRunning()) {
            an.stop();
        }
    }

    /**
     * A non-empty URL loads the size-variant image asynchronously with rounded style. An empty or
     * null URL clears any click listener and shows the empty drawable.
     */
    private void showImage(ImageView imgeView, String url) {
        
       
        if(TextUtils.isEmpty(url) == false) {
            
            NBitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), imgeView, "type_round_8");
            List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
            imgList.add(new PostImgEntity(url));
        } else {
            
            imgeView.setOnClickListener(null);
            imgeView.setImageResource(R.drawable.empty);
        }
    }
    
    /**
     * Caches a row's child views so they are looked up only when the row is first inflated.
     */
    private static class ViewHolder {
        
        private ImageView _iconImg;
        private ImageView _voteRefreshImg;
        private TextView _newTxt;
        private TextView _nameTxt;
        private TextView _focusNumTxt;
        private TextView _postNumTxt;
    }
}
