/*
 * Implements CommonItemReference.ViewCreater for ArticleItemEntity, like ArticleItemViewCreator,
 * but create returns a TopicArticleItemView from the topic detail package instead, built from the
 * activity, source string and parent.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicArticleItemView;

public class TopicArticleItemViewCreator implements CommonItemReference.ViewCreater<ArticleItemEntity>{

    @Override
    public BaseItemView<ArticleItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicArticleItemView(activity,from,parent);
    }

}
