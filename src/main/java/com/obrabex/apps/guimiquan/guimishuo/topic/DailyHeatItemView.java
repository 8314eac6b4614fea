/*
 * Renders one row of the daily topic heat ranking from a TopicDailyHeatEntity. onCreate inflates
 * the row layout and looks up its views; setData fills them from itemEntity. Ranks 1 to 3 get a
 * badge image and the colour5 text colour. The three counts go through
 * GmqUtil.convertNumberToThousand, and a topic with no image shows a default logo. Creater is the
 * factory that TopicDailyHeatFragment registers with CommonItemReference for this entity class.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyHeatItemView extends BaseItemView<TopicDailyHeatEntity> {

    private TextView _sortNumTxt;
    private ImageView _iconImg;
    private TextView _titleTxt;
    private TextView _focusNumTxt;
    private TextView _postNumTxt;
    private TextView _heatNumTxt;
    private ImageView _markImg;
    
    public static class Creater implements
    CommonItemReference.ViewCreater<TopicDailyHeatEntity> {

@Override
public BaseItemView<TopicDailyHeatEntity> create(Activity activity, String tag,
        ViewGroup parent) {
    return new DailyHeatItemView(activity, tag, parent);
}

    }
    
    public DailyHeatItemView(Activity activity_, String tag_, ViewGroup parent_) {
        super(activity_, tag_, parent_);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.post_item_topic_daily_heat);
        View v = getView();
        _sortNumTxt = (TextView) v.findViewById(R.id.sort_num_txt);
        _iconImg = (ImageView) v.findViewById(R.id.icon_img);
        _titleTxt = (TextView) v.findViewById(R.id.title_txt);
        _focusNumTxt = (TextView) v.findViewById(R.id.focus_num_txt);
        _postNumTxt = (TextView) v.findViewById(R.id.post_num_txt);
        _heatNumTxt = (TextView) v.findViewById(R.id.heat_num_txt);
        _markImg = (ImageView) v.findViewById(R.id.mark_img);
        
    }

    @Override
    protected void setData() {
        // The rank shown is the entity's sort number, set by the model and the fragment, not this
        // row's list position.
        renderSort(itemEntity.getSort());
        renderIcon();
        _titleTxt.setText(itemEntity.getTopicTitle());
        // Focuses, follows and daily heat are each shown through convertNumberToThousand.
        _focusNumTxt.setText(GmqUtil.convertNumberToThousand(itemEntity.getFocuses()));
        _postNumTxt.setText(GmqUtil.convertNumberToThousand(itemEntity.getFollows()));
        _heatNumTxt.setText(GmqUtil.convertNumberToThousand(itemEntity.getDailyHeat()));
    }
    
    /**
     * Left empty; the fragment's item click listener handles taps on rows.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Ranks 1 to 3 share colour5 and differ only in the badge drawable. Any other value, including
     * 0 from an entity whose sort was never set, uses color1 and hides the badge. Each branch sets
     * both the colour and the badge visibility, so nothing from an earlier setData call on this
     * view carries over.
     */
    private void renderSort(int sortNum_) {
        _sortNumTxt.setText(sortNum_ + "");
        
        switch (sortNum_) {
        case 1:
            _markImg.setImageResource(R.drawable.daily_heat_sort_1);
            _sortNumTxt.setTextColor(activity.getResources().getColor(R.color.color5));
            _markImg.setVisibility(View.VISIBLE);
            break;
        case 2:
            _markImg.setImageResource(R.drawable.daily_heat_sort_2);
            _sortNumTxt.setTextColor(activity.getResources().getColor(R.color.color5));
            _markImg.setVisibility(View.VISIBLE);
            break;
        case 3:
            _markImg.setImageResource(R.drawable.daily_heat_sort_3);
            _sortNumTxt.setTextColor(activity.getResources().getColor(R.color.color5));
            _markImg.setVisibility(View.VISIBLE);
            break;
        default:
            _sortNumTxt.setTextColor(activity.getResources().getColor(R.color.color1));
            _markImg.setVisibility(View.GONE);
            break;
        }
    }
    
    private void renderIcon() {
        if (!TextUtils.isEmpty(itemEntity.getTopicImg())) {
            // Loads the size-1 variant of the topic image URL into _iconImg using the
            // type_topic_round style.
            String url = GmqUrlUtil.getSizeUrl(itemEntity.getTopicImg(), 1);
            BitmapLoader.execute(url, _iconImg, "type_topic_round");
            List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
            imgList.add(new PostImgEntity(itemEntity.getTopicImg()));
            
        } else {
            // An empty or null topic image falls back to the bundled default logo.
            _iconImg.setImageResource(R.drawable.default_topic_logo_ic);
        }
    }
    
}
