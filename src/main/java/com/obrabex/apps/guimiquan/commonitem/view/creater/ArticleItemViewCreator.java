/*
 * Implements CommonItemReference.ViewCreater for ArticleItemEntity: create returns a new
 * ArticleItemView for the given activity, source string and parent, which then inflates and
 * renders the standard article list layout.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.article.ArticleItemView;

public class ArticleItemViewCreator implements CommonItemReference.ViewCreater<ArticleItemEntity> {

    @Override
    public BaseItemView<ArticleItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new ArticleItemView(activity,from,parent);
    }

}
