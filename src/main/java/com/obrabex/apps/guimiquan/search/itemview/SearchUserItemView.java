/*
 * Builds one search-result row for a user: the constructor inflates and caches the views, and
 * render fills avatar, name and description. A null render, or one with no text render, shows the
 * plain name. Otherwise the name is wrapped in a TextEntity so the search render is applied.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;

public class SearchUserItemView {

    private Activity _activity;

    private View _view;

    private ImageView _iconImg;
    private CustomTextView _nameTxt;
    private CustomTextView _contentTxt;
    
    public SearchUserItemView(Activity activity, ViewGroup parent) {
        _activity = activity;
        initView(parent);
    }

    private void initView(ViewGroup parent) {
        _view = LayoutInflater.from(_activity).inflate(R.layout.search_listview_item_user, 
                parent, false);
        _iconImg = (ImageView) _view.findViewById(R.id.icon);
        _nameTxt = (CustomTextView) _view.findViewById(R.id.name);
        _nameTxt.setSmileDeult(false);
        _contentTxt = (CustomTextView) _view.findViewById(R.id.content);
    }

    public View getView() {
        return _view;
    }

    public void render(UserEntity user, SearchTextRender render) {
        setImg(_iconImg, user.getIcon());
        _nameTxt.setText("");
        if(render == null || render.getTextRender() == null) {
            _nameTxt.setText(user.getName());
        } else {
            // When render.match is false for the name and the gmId is non-empty, the gmId is
            // appended in parentheses so that text can carry the render. For example, a query
            // matching only gmId 123 would show the name followed by that id. getGmId must be
            // non-null here.
            if(!render.match(user.getName()) && user.getGmId().length() > 0){
                _nameTxt.setText(
                        new TextEntity(user.getName() + "(闺蜜号：" + user.getGmId() + ")")
                                .addRender(render.getTextRender()));
            }else {
                _nameTxt.setText(new TextEntity(user.getName()).addRender(
                        render.getTextRender()));
            }
        }
        
        // A null or empty about text is replaced by a fixed prompt, so the description is never
        // blank.
        if (user.getAbout() != null && user.getAbout().length() > 0) {
            _contentTxt.setText(user.getAbout());
        } else {
            _contentTxt.setText("点击进入我的主页了解更多");
        }
    }

    private void setImg(ImageView image, String iconUrl) {
        BitmapLoader.execute(iconUrl, image, "type_circle_head");
    }
}
