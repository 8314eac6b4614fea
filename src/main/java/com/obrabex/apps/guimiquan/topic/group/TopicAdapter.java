/*
 * Binds a list of topic entities to rows of R.layout.item_topic, filling an icon, a title, two
 * formatted counts and a follow button. getView reuses rows through a ViewHolder kept in each
 * view's tag, and setData fills every field on each bind. The follow button's click handler is a
 * TopicFocusListener. After a successful follow or unfollow, its callback sets a
 * shared-preferences refresh flag and redraws the list, so the button is restyled from the
 * entity's flags on the next bind. The list is the caller's own instance, and it is changed in
 * place.
 */
package com.obrabex.apps.guimiquan.topic.group;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class TopicAdapter extends BaseAdapter{
    private Activity _activity;
    private List<TopicItemEntity> _dataList;
    
    public TopicAdapter(Activity activity, List<TopicItemEntity> dataList){
        _activity = activity;
        _dataList = dataList;
    }

    @Override
    public int getCount() {
        return _dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return _dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is passed in. A recycled row carries its
        // holder in its tag, so the findViewById lookups in initView run once per row view rather
        // than once per bind.
        ViewHolder holder = null;
        if(null == convertView){
            convertView = LayoutInflater.from(_activity).inflate(R.layout.item_topic, parent, false);
            holder = initView(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }  
    
    private ViewHolder initView(View view){
        ViewHolder holder = new ViewHolder(); 
        holder.iconImg = (ImageView)view.findViewById(R.id.icon_img);
        holder.titleTxt = (TextView)view.findViewById(R.id.title_txt);
        holder.focusNumTxt = (TextView)view.findViewById(R.id.fannum_txt);
        holder.postNumTxt = (TextView)view.findViewById(R.id.postnum_txt);
        holder.focusTxt = (TextView)view.findViewById(R.id.focus_txt);
        return holder;
    }
    
    private void setData(int position, ViewHolder holder){
        final TopicItemEntity entity = (TopicItemEntity)getItem(position);
        showImage(holder.iconImg, entity.getTopicImg());
        setFocusTxt(holder.focusTxt, entity);
        holder.titleTxt.setText(entity.getTopicTitle());
        holder.focusNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
        holder.postNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
    }
    
    private void showImage(ImageView imgeView, String url) {
        // A null or empty URL shows the bundled default image and removes any click listener from
        // the view instead of starting a load.
        if (!TextUtils.isEmpty(url)) {
            BitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), imgeView, "type_topic_round");
        } else {
            imgeView.setOnClickListener(null);
            imgeView.setImageResource(R.drawable.discover_small_image_def);
        }
    }
     
    private void setFocusTxt(final TextView txt, final TopicItemEntity entity){
        PostMyEntity myEntity = entity.getMyEntity();
        // An owned topic gets the followed style even when it is not flagged as focused; a tap on
        // it is then stopped by TopicFocusListener.onFocus.
        if(myEntity.isFocused() || myEntity.isOwned()){
            txt.setText("已关注");
            txt.setTextColor(_activity.getResources().getColor(R.color.font_color_lightest));
            txt.setBackgroundColor(Color.TRANSPARENT);
        }else{
            txt.setText("关注");
            txt.setTextColor(_activity.getResources().getColor(R.color.general_red_color));
            txt.setBackgroundResource(R.drawable.param_unit_background);
        }
        // A new listener is attached on every bind, so a recycled button acts on the entity of its
        // current row and not on the one it was first built for.
        txt.setOnClickListener(new TopicFocusListener(_activity, entity, new ShowFocusListener.Callback() {
            @Override
            public void onFocusSuccess(){
                ReportClient.report(_activity, "classified_circle_focus_succ");
                doWhenSuccess(entity);
            }
            
            // Failed follow and unfollow attempts leave the list and the label unchanged.
            @Override
            public void onFocusFailed(int ret){}
            
            @Override
            public void onCancelFocusSuccess() {
                doWhenSuccess(entity);
            }

            @Override
            public void onCancelFocusFailed(int ret) {}
            
        }));
    }
    
    /**
     * The entity goes back into the same index (indexOf matches by equals and gives -1 when
     * absent). notifyDataSetChanged then reruns getView, so setFocusTxt re-reads the entity's
     * focus flags. The saved preference marks that a focus list needs refreshing.
     */
    private void doWhenSuccess(TopicItemEntity entity){
        SharedPerferencesUtils.initPerferencesUtils(_activity).saveNeedRefreshFocusListFlag(true);
        int index = _dataList.indexOf(entity);
        if(index >= 0 && index < _dataList.size()){
            _dataList.remove(index);
            _dataList.add(index, entity);
        }
        this.notifyDataSetChanged();
    }
    
    private class ViewHolder{
        ImageView iconImg;
        TextView titleTxt;
        TextView focusNumTxt;
        TextView postNumTxt;
        TextView focusTxt;
    }
    
    /**
     * Wraps ShowFocusListener so that a tap on a topic the user owns shows a tip saying one's own
     * circle cannot be unfollowed, and never reaches super.onFocus.
     */
    private class TopicFocusListener extends ShowFocusListener{
        private TopicItemEntity entity;
        
        public TopicFocusListener(Activity activity, TopicItemEntity topicEntity, ShowFocusListener.Callback callback){
            super(activity, topicEntity, callback);
            entity = topicEntity;
        }
        
        @Override
        public void onFocus(){
            if (entity.getMyEntity().isOwned()) {
                Tip.show(_activity, "不能取消关注自己的圈子");
            } else {
                super.onFocus();
            }
        }
    }
}
