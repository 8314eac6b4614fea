/*
 * Runs one Qzone share for an activity. start picks the SDK call from the entity's concrete type.
 * onActivityResult must be forwarded here so the SDK can report the outcome. The outcome then ends
 * the activity through the result helpers.
 */
package com.obrabex.libs.qq.shareQzone;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obrabex.libs.qq.AbsQQActionStragegy;

/**
 * Runs a Qzone share and maps the SDK outcome to the activity result: RESULT_OK success, 1
 * cancel, 2 error.
 */
public class QzoneShareActionStragegy extends AbsQQActionStragegy {

    private String _appId;
    /**
     * getData is called on it in start, so it must be non-null; QzoneShareFactory.createText can
     * return null.
     */
    private IQzoneShareEntity _shareEntity;

    public QzoneShareActionStragegy(final String appId, final IQzoneShareEntity shareEntity) {
        _appId = appId;
        _shareEntity = shareEntity;
    }

    @Override
    public void start(final Activity activity) {
        Tencent tencent = Tencent.createInstance(_appId, activity.getApplicationContext());
        // Media entities go through publishToQzone. Every other entity, such as
        // QzoneShareTextEntity, goes through shareToQzone.
        if(_shareEntity instanceof QzoneShareMediaEntity) {
            tencent.publishToQzone(activity, _shareEntity.getData(), getListener(activity));
        } else {
            tencent.shareToQzone(activity, _shareEntity.getData(), getListener(activity));
        }
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // 10104: request code of the Qzone share activity
        if(requestCode != 10104){
            return;
        }
        // Only request code 10104 reaches the SDK; any other code returns early and leaves the
        // activity untouched.
        Tencent.onActivityResultData(requestCode, resultCode, data, this.getListener(activity));
    }

    private IUiListener getListener(final Activity activity) {
        // Unlike the QQ strategy, this builds a new listener on each call. The start call and the
        // result call therefore get separate but equivalent instances.
        IUiListener listener = new IUiListener(){
            @Override
            public void onComplete(Object arg0) {
                resultSucc(activity);
            }

            @Override
            public void onError(UiError arg0) {
                resultError(activity);
            }

            @Override
            public void onCancel() {
                resultCancel(activity);
            }
        };
        
        return listener;
    }
    
    private void resultCancel(Activity activity) {
        activity.setResult(1);
        activity.finish();
    }
    
    private void resultError(Activity activity) {
        activity.setResult(2);
        activity.finish();
    }
    
    private void resultSucc(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
