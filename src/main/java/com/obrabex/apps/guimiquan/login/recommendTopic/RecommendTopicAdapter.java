/*
 * Binds recommended topics to list rows and lets each row's button toggle that topic's follow
 * state. getView reuses rows through a ViewHodler stored as the view tag, and renderView fills the
 * text, image and button for the row's entity. A touch on the button flips the entity's isFocus
 * flag, redraws the button, and passes the entity to the ItemFocusCallback supplied by the
 * activity, which keeps its own selection in step.
 */
package com.obrabex.apps.guimiquan.login.recommendTopic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.util.List;

public class RecommendTopicAdapter extends BaseAdapter {
    
    /**
     * This is the list object the caller passed in, stored without copying, so the caller can add
     * to it and call notifyDataSetChanged.
     */
    private List<RecommendTopicEntity> list = null;
    private Activity activity = null;
    private ItemFocusCallback callback;
    
    /**
     * Being private, it stops an adapter from being created without its activity, list and
     * callback.
     */
    private RecommendTopicAdapter(){}
    
    public RecommendTopicAdapter(Activity activity, List<RecommendTopicEntity> list, ItemFocusCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RecommendTopicEntity getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHodler viewHodler = null;
        // A recycled row carries its holder in the tag, so the findViewById lookups run only once
        // per inflated row.
        if(view == null) {
            viewHodler = new ViewHodler(parent);
            view = viewHodler.view;
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler)view.getTag();
        }
        viewHodler.renderView(list.get(position));
        return view;
    }
    
    class ViewHodler {
        View view;
        ImageView topicImg;
        ColorChangeButton addTopicFocusTxt;
        TextView topicTitle;
        TextView topicFocusNum;
        TextView topicPostNum;

        public ViewHodler(ViewGroup parent){
            // Inflated against the parent but not attached to it, because the ListView adds the
            // row itself.
            view = LayoutInflater.from(activity).inflate(R.layout.recommend_item, parent, false);
            topicImg = (ImageView)view.findViewById(R.id.recommend_topic_img);
            addTopicFocusTxt = (ColorChangeButton)view.findViewById(R.id.recommend_focus);
            topicTitle = (TextView)view.findViewById(R.id.topic_title);
            topicFocusNum = (TextView)view.findViewById(R.id.recommend_focus_num);
            topicPostNum = (TextView)view.findViewById(R.id.recommend_blog_num); 
        }
        
        public void renderView(final RecommendTopicEntity entity){
            
            this.topicTitle.setText(entity.getTitle());
            this.topicFocusNum.setText(GmqUtil.convertNumberToThousand(entity.getFocusNum()));
            this.topicPostNum.setText(GmqUtil.convertNumberToThousand(entity.getPostNum()));
            BitmapLoader.execute(GmqUrlUtil.getSizeUrl(entity.getImg(), 1), topicImg, "type_round_16");
            
            this.renderAddTopicFocusTxt(entity);
        }
        
        private void renderAddTopicFocusTxt(final RecommendTopicEntity entity) {
            if (entity.isFocus()) {
                this.setFocusd();
            } else {
                this.setNotFocused();
            }
            
            // The listener is set again on each bind so that it captures this row's entity rather
            // than one from an earlier use of the recycled view.
            addTopicFocusTxt.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the up event toggles the state; returning true for every event keeps
                    // the whole gesture on this button.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // The entity's flag changes before the callback runs, so the callback sees
                        // the new state; for example, a followed topic becomes unfollowed and the
                        // activity drops its id.
                        if(entity.isFocus()) {
                            entity.setFocus(false);
                            setNotFocused();
                        } else {
                            entity.setFocus(true);
                            setFocusd();
                        }
                        if (null != callback) {
                            callback.onFocus(entity);
                        }
                        return true;
                    }
                    return true;
                }
            });
        }
        
        private void setFocusd(){
            addTopicFocusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recommend_focused_image, 0, 0, 0);
            addTopicFocusTxt.setSelected(true);
            addTopicFocusTxt.setText("已关注");
        }
        
        private void setNotFocused(){
            addTopicFocusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recommend_not_focused_image, 0, 0, 0);
            addTopicFocusTxt.setSelected(false);
            addTopicFocusTxt.setText(" 关注");
        }
    }
    
    public interface ItemFocusCallback {

        void onFocus(RecommendTopicEntity entity);
    }
}
