/*
 * Callbacks the create-live presenter uses to update and query its screen: cover, user display,
 * camera view, title, closing and finishing state.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.graphics.Bitmap;

import com.obrabex.apps.guimiquan.video.CameraTextureView;

interface ILiveCreateView {
    
    void updateLiveCoverView(Bitmap bitmap);
    
    void updateUserView(String headIcon,String name);
    
    CameraTextureView getCameraTextureView();
    
    void finishActivity();
    
    String getTitleDesc();
    
    boolean isDestory();
}
