/*
 * Header view for one ranking section, showing the topic image, title and hot-follow count. Child
 * views are inflated and looked up once in the constructor, and render rebinds them each time the
 * adapter reuses the header for a section.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

public class PostRankingTagItemView extends LinearLayout {
    private ImageView iconImg;
    private TextView titleTxt;
    private TextView countTxt;

    public PostRankingTagItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById below can find them.
        inflater.inflate(R.layout.commonitem_tag_post_ranking, this, true);
        iconImg = (ImageView)findViewById(R.id.icon);
        titleTxt = (TextView)findViewById(R.id.title);
        countTxt = (TextView)findViewById(R.id.count);
    }

    public void render(PostRankingEntity entity) {
        TopicItemEntity topicItemEntity = entity.getTopicItemEntity();
        BitmapLoader.execute(topicItemEntity.getTopicImg(), iconImg, "type_round_8");
        titleTxt.setText(topicItemEntity.getTopicTitle());
        // The count is appended after the fixed label; for example, 12 gives "精华帖 12".
        countTxt.setText("精华帖 " + topicItemEntity.getHotFollows());
    }
}
