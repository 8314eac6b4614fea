/*
 * Strategy for PHOTO_POST: instead of calling a share logic, it opens PublishEditActivity
 * prefilled with a default topic and the shared image path.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;
import android.net.Uri;

import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;

public class PublishPhotoPostShareStrategy implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        String imgUrl = shareContent.getImgUrl();
        Uri imgUri = Uri.parse(imgUrl);
        PublishTopicSearchTopicEntity topicEntity = PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity();
        PublishExtrasEntity extras = new PublishExtrasEntity(topicEntity, null, 1, imgUri.getPath());
        PublishEditActivity.start(activity, extras);
    }
}
