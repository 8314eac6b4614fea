/*
 * Binds a list of topic items to recycled rows showing an image, title, two counts and a follow
 * toggle. getView inflates a row or reuses one, keeping its child views in a ViewHolder stored as
 * the row's tag, and setData fills them from the entity at that position. Each row's follow text
 * gets a TopicFocusListener whose success callbacks set a preferences flag and call doWhenSuccess,
 * which redraws the list. _dataList is read directly by getCount, getItem and doWhenSuccess.
 */
package com.obrabex.apps.guimiquan.topic.classification;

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

public class TopicListItemAdapter extends BaseAdapter{
    
    private Activity _activity;
    /**
     * Must be non-null, since getCount calls size() on it without a check.
     */
    private List<TopicItemEntity> _dataList;
    
    public TopicListItemAdapter(Activity activity, List<TopicItemEntity> dataList) {
        _activity = activity;
        _dataList = dataList;
    }
    
    /**
     * Swaps the backing list without calling notifyDataSetChanged.
     */
    void setDataList(List<TopicItemEntity> dataList) {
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
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself; the holder
            // kept in the tag spares later reuses the findViewById lookups.
            convertView = LayoutInflater.from(_activity).inflate(R.layout.topic_list_item, parent, false);
            holder = initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Runs for both new and reused rows, so every view must be fully reset here or it keeps
        // the previous item's content.
        setData(position, holder);
        return convertView;
    }
    
    private ViewHolder initView(View v) {
        ViewHolder holder = new ViewHolder();
        holder.iconImg = (ImageView)v.findViewById(R.id.topic_list_item_img);
        holder.titleTxt = (TextView)v.findViewById(R.id.topic_list_item_title);
        holder.focusNumTxt = (TextView)v.findViewById(R.id.topic_list_item_focus_num);
        holder.postNumTxt = (TextView)v.findViewById(R.id.topic_list_item_post_num);
        holder.focusTxt = (TextView)v.findViewById(R.id.topic_list_item_focus);
        return holder;
    }
    
    private void setData(int position, ViewHolder holder) {
        final TopicItemEntity entity = (TopicItemEntity)getItem(position);
        showImage(holder.iconImg, entity.getTopicImg());
        setFocusTxt(holder.focusTxt, entity);
        holder.titleTxt.setText(entity.getTopicTitle());
        holder.focusNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
        holder.postNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
    }
    
    private void showImage(ImageView iagIcon, String imagesPath) {
        if (!TextUtils.isEmpty(imagesPath)) {
            // Requests a sized variant of the image URL, passing 1 as the size argument, and loads
            // it with the round topic style.
            String imgSizeUrl = GmqUrlUtil.getSizeUrl(imagesPath, 1);
            BitmapLoader.execute(imgSizeUrl, iagIcon, "type_topic_round");
        } else {
            // A reused row may still carry an earlier click listener or image, so both are cleared
            // to the default.
            iagIcon.setOnClickListener(null);
            iagIcon.setImageResource(R.drawable.topic_pic_default);
        }
    }
    
    private void setFocusTxt(TextView focusTxt, final TopicItemEntity entity) {
        PostMyEntity myEntity = entity.getMyEntity();
        boolean isFocused = myEntity.isFocused();
        boolean ownSelf = myEntity.isOwned();
        
        // An owned topic counts as followed, so its row always shows the followed label.
        if (isFocused || ownSelf) {
            focusTxt.setText("已关注");
            focusTxt.setTextColor(_activity.getResources().getColor(R.color.font_lightblue));
            focusTxt.setBackgroundColor(Color.TRANSPARENT);
        } else {
            focusTxt.setText("关注");
            focusTxt.setTextColor(_activity.getResources().getColor(R.color.font_red));
            focusTxt.setBackgroundResource(R.drawable.home_topic_list_focus);
        }
        // A new listener is set on every bind, replacing the one from the row's previous item; the
        // failure callbacks do nothing, so the label stays as drawn.
        focusTxt.setOnClickListener(new TopicFocusListener(_activity, entity, new ShowFocusListener.Callback() {
            
            @Override
            public void onFocusSuccess() {
                ReportClient.report(_activity, "classified_circle_focus_succ");
                doWhenSuccess(entity);
            }

            @Override
            public void onFocusFailed(int responseStatus) {
            }

            @Override
            public void onCancelFocusSuccess() {
                doWhenSuccess(entity);
            }

            @Override
            public void onCancelFocusFailed(int responseStatus) {
            }

        }));
    }
    
    /**
     * Records in preferences that the focus list needs refreshing, then redraws.
     */
    private void doWhenSuccess(TopicItemEntity entity) {
        SharedPerferencesUtils prefUtils = SharedPerferencesUtils.initPerferencesUtils(_activity);
        prefUtils.saveNeedRefreshFocusListFlag(true);
        
        // indexOf matches by equals and returns -1 when absent, so only the lower bound can fail;
        // re-inserting the same entity at the same index leaves the contents unchanged, and
        // notifyDataSetChanged rebinds the visible rows through setData.
        int index = _dataList.indexOf(entity);
        if (index >= 0 && index < _dataList.size()) {
            _dataList.remove(index);
            _dataList.add(index, entity);
        }
        notifyDataSetChanged();
        
    }
    
    /**
     * Blocks the toggle on a topic the user owns: a tip saying an own circle cannot be unfollowed
     * is shown and the call returns before super.onFocus runs.
     */
    private class TopicFocusListener extends ShowFocusListener {
        private TopicItemEntity entity;

        public TopicFocusListener(Activity activity, TopicItemEntity entity, ShowFocusListener.Callback callback) {
            super(activity, entity, callback);
            this.entity = entity;
        }
        
        @Override
        public void onFocus() {
            if (entity.getMyEntity().isOwned()) {
                Tip.show(_activity, "不能取消关注自己的圈子");
                return;
            }
            super.onFocus();
        }   
    }
    
    /**
     * Caches one row's child views so a reused row skips the lookups.
     */
    private class ViewHolder {
        ImageView iconImg;
        TextView titleTxt;
        TextView postNumTxt;
        TextView focusNumTxt;
        TextView focusTxt;
    }
}
