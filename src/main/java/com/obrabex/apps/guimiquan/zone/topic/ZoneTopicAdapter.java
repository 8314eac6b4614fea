/*
 * Feeds a list with one flat sequence built from a ZoneTopicEntity: a header row, the created
 * topics, a second header row, then the followed topics. Position arithmetic in getItemViewType
 * maps each index to one of four view types. getItem and getView use that type to pick the list
 * and the offset. The entity is read live on every call, so after its lists change the owner must
 * call notifyDataSetChanged before the list reads the counts again.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class ZoneTopicAdapter extends BaseAdapter {
    private Activity activity;
    private ZoneTopicEntity zoneTopicEntity;

    public ZoneTopicAdapter(Activity activity, ZoneTopicEntity zoneTopicEntity) {
        this.activity = activity;
        this.zoneTopicEntity = zoneTopicEntity;
    }

    @Override
    public int getCount() {
        // Both header rows are always counted, even when their list is empty; renderSeparatorView
        // hides them instead. For example, 2 created and 3 followed topics give 1 + 2 + 1 + 3 = 7
        // rows.
        return 1/*jiange*/ + zoneTopicEntity.createdTopicList.size() + 1 + zoneTopicEntity.focusTopicList.size();
    }

    @Override
    public TopicItemEntity getItem(int position) {
        switch (getItemViewType(position)) {
        case 0:
            return null;
        case 1:
            // Created topics start at position 1, right after the first header.
            return zoneTopicEntity.createdTopicList.get(position - 1);
        case 2:
            return null;
        case 3:
            // Followed topics start after the first header, the created topics and the second
            // header, hence the offset of size + 2. With 2 created topics, position 4 maps to
            // index 0.
            return zoneTopicEntity.focusTopicList.get(position - zoneTopicEntity.createdTopicList.size() - 2);
        default:
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are four types so the list recycles header rows and topic rows separately.
        // renderSeparatorView and renderTopicItemView rely on this when they cast the recycled
        // view's tag.
        return 4;
    }
    
    @Override
    public int getItemViewType(int position) {
        //分隔符一（0）， 创建的（1）, 分隔符二（2）,  关注的（3） 
        int firstSeparatorPos = 0;
        // With 2 created and 3 followed topics, createListEndPos is 2, secondSeparatorPos is 3 and
        // focusListEndPos is 6. So positions 1 to 2 are type 1 and positions 4 to 6 are type 3.
        int createListEndPos = firstSeparatorPos + zoneTopicEntity.createdTopicList.size();
        int secondSeparatorPos = createListEndPos + 1;
        int focusListEndPos = secondSeparatorPos + zoneTopicEntity.focusTopicList.size();
        
        if (position <= firstSeparatorPos) {
            return 0;
        } else if (position > firstSeparatorPos && position < secondSeparatorPos) {
            return 1;
        } else if (position == secondSeparatorPos) {
            return 2;
        } else if (secondSeparatorPos < position && (position <= focusListEndPos)) {
            return 3;
        }
        
        // Positions past the end fall through to -1, which getItem treats as no item and getView
        // leaves unrendered.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case 0:
            // The empty flag of the matching list decides whether the header is hidden.
            convertView = renderSeparatorView(convertView, parent, "她创建的", R.drawable.zone_topic_created_icon, zoneTopicEntity.createdTopicList.isEmpty());
            break;
        case 1:
            convertView = renderTopicItemView(getItem(position), convertView, parent);
            break;
        case 2:
            convertView = renderSeparatorView(convertView, parent, "她关注的", R.drawable.zone_topic_followed_icon, zoneTopicEntity.focusTopicList.isEmpty());
            break;
        case 3:
            convertView = renderTopicItemView(getItem(position), convertView, parent);
            break;
        default:
            break;
        }
        
        return convertView;
    }
    
    /**
     * On first use, builds the header as a FrameLayout wrapping the inflated TextView and keeps
     * that TextView in the tag, so a recycled header skips inflation. When the list is empty, the
     * frame and its children are set to GONE and the text is left unchanged. Otherwise they are
     * made visible again, since a recycled header may have been hidden for the other list.
     */
    private View renderSeparatorView(View convertView, ViewGroup parent, String textContent, int drawableId, boolean listIsEmpty) {
        TextView separatorTxt;
        View separatorView = null;

        if (convertView == null) {
            separatorTxt = (TextView) LayoutInflater.from(activity).inflate(R.layout.zone_topic_separator, parent, false);
            separatorView = new FrameLayout(activity);
            ((FrameLayout)separatorView).addView(separatorTxt);
            separatorView.setTag(separatorTxt);
            convertView = separatorView;
        } else {
            separatorTxt = (TextView) convertView.getTag();
        }
        
        if (listIsEmpty) {
            convertView.setVisibility(View.GONE);
            for (int i = 0; i < ((FrameLayout)convertView).getChildCount(); i++) {
                ((FrameLayout)convertView).getChildAt(i).setVisibility(View.GONE);
            }
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
            for (int i = 0; i < ((FrameLayout)convertView).getChildCount(); i++) {
                ((FrameLayout)convertView).getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        
        separatorTxt.setText(textContent);
        
        // setCompoundDrawables uses the drawable's own bounds, so they are set first to a 22dp
        // square; without this the icon would have no size.
        Drawable drawable = activity.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, GmqUtil.dp2px(activity, 22), GmqUtil.dp2px(activity, 22));
        separatorTxt.setCompoundDrawables(drawable, null, null, null);
        
        return convertView;
    }
    
    /**
     * Holder pattern: the ZoneTopicItemView is kept in the row's tag and re-rendered with the new
     * entity on each call.
     */
    private View renderTopicItemView(TopicItemEntity topicItemEntity, View convertView, ViewGroup parent) {
        ZoneTopicItemView zoneTopicItemView = null;
        if (convertView == null) {
            zoneTopicItemView = new ZoneTopicItemView(activity, parent);
            convertView = zoneTopicItemView.getView();
            convertView.setTag(zoneTopicItemView);
        } else {
            zoneTopicItemView = (ZoneTopicItemView)convertView.getTag();
        }
        
        zoneTopicItemView.render(topicItemEntity);
        return convertView;
    }

}
