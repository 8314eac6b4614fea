/*
 * Builds one search-result row for a topic: the constructor inflates and caches the views, and
 * render fills icon, title, description and two counts. With no render, or no text render inside
 * it, title and description are shown as plain text. Otherwise each is wrapped in a TextEntity so
 * the search render is applied.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class SearchTopicItemView {

    private View _view;
    private Activity _activity;

    private ImageView _iconImg;
    private CustomTextView _nameTxt;
    private CustomTextView _contentTxt;
    private TextView _focusNumTxt;
    private TextView _postNumTxt;

    public SearchTopicItemView(Activity activity, ViewGroup parent) {
        _activity = activity;
        initView(parent);
    }

    private void initView(ViewGroup parent) {
        _view = LayoutInflater.from(_activity).inflate(R.layout.search_listview_item_topic, parent, false);
        _iconImg = (ImageView) _view.findViewById(R.id.icon);
        _nameTxt = (CustomTextView) _view.findViewById(R.id.name);
        // The flag is turned off for the title view only, not for the description.
        _nameTxt.setSmileDeult(false);
        _contentTxt = (CustomTextView) _view.findViewById(R.id.content);
        _focusNumTxt = (TextView) _view.findViewById(R.id.focus_num);
        _postNumTxt = (TextView) _view.findViewById(R.id.post_num);
    }

    public View getView() {
        return _view;
    }

    public void render(TopicItemEntity entity, SearchTextRender render) {
        // The icon URL goes through getSizeUrl with size 1 before loading.
        setImage(_iconImg, GmqUrlUtil.getSizeUrl(entity.getTopicImg(), 1));
        // Both texts are cleared first because a reused row may still hold the previous topic.
        _contentTxt.setText("");
        _nameTxt.setText("");
        if (render == null || render.getTextRender() == null) {
            _nameTxt.setText(entity.getTopicTitle());
            _contentTxt.setText(entity.getContent());
        } else {
            _nameTxt.setText(new TextEntity(entity.getTopicTitle())
                    .addRender(render.getTextRender()));
            _contentTxt.setText(new TextEntity(entity.getContent())
                    .addRender(render.getTextRender()));
        }
        
        // The focus and follow counts are both formatted through convertNumberToThousand.
        _focusNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
        _postNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
    }

    private void setImage(ImageView image, String iconUrl) {
        BitmapLoader.execute(iconUrl, image, "type_topic_round");
    }
}
