/*
 * Post section of a reply row: inflate its layout into a ViewStub, then render post entities.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.view.ViewStub;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

public interface IMyReplyPostView {
    public void setViewContainer(ViewStub container);
    
    public void renderView(PostItemBaseEntity entity);
}
