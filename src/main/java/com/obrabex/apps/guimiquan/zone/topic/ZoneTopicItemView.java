/*
 * Wraps one inflated topic row and its child views, so the wrapper can be stored in a recycled
 * row's tag and re-rendered with another TopicItemEntity. render fills the title, two counts
 * formatted by GmqUtil.convertNumberToThousand, and the topic icon. The icon is loaded through
 * BitmapLoader, or a bundled default is used instead.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class ZoneTopicItemView {
    private View view;
    private ImageView topicIcon;
    private RelativeLayout zone_topic_txt_container;
    private TextView topicTitleTxt;
    private TextView peopleCntTxt;
    private TextView postCntTxt;

    private Activity activity;

    public ZoneTopicItemView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initViews(parent);
    }

    /**
     * Inflates against parent without attaching, so the parent's layout params apply while the
     * list adds the view itself.
     */
    private void initViews(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(R.layout.zone_topic_item, parent, false);
        topicIcon = (ImageView)view.findViewById(R.id.zone_topic_icon);
        zone_topic_txt_container = (RelativeLayout)view.findViewById(R.id.zone_topic_txt_container);
        topicTitleTxt = (TextView)view.findViewById(R.id.zone_topic_title_txt);
        peopleCntTxt = (TextView)view.findViewById(R.id.zone_topic_people_cnt_txt);
        postCntTxt = (TextView)view.findViewById(R.id.zone_topic_post_cnt_txt);
    }
    

    /**
     * Each of these fields is set on every call, so none of the row's previous topic data is left
     * behind.
     */
    public void render(TopicItemEntity topicItemEntity) {
        topicTitleTxt.setText(topicItemEntity.getTopicTitle());
        // The people count comes from getFocuses and the post count from getFollows.
        peopleCntTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFocuses()));
        postCntTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFollows()));
        showImage(topicIcon, topicItemEntity.getTopicImg());
    }
    
    /**
     * A non-empty URL is first passed to GmqUrlUtil.getSizeUrl, and the result is loaded with the
     * round topic style. A null URL and an empty one both fail TextUtils.isEmpty and take the
     * default branch.
     */
    private static void showImage(ImageView imageView, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String sizeImageUrl = GmqUrlUtil.getSizeUrl(imageUrl, 1);
            BitmapLoader.execute(sizeImageUrl, imageView, "type_topic_round");
        } else {
            // no topic icon: fall back to the default image
            imageView.setOnClickListener(null);
            imageView.setImageResource(R.drawable.topic_default_icon);
        }
    }
    
    /**
     * Returns the inflated root, which renderTopicItemView uses as the row view and tags with this
     * object.
     */
    public View getView() {
        return view;
    }
}
