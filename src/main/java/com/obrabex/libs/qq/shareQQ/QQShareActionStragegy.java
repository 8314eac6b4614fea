/*
 * Runs one QQ share for an activity and turns the SDK outcome into that activity's result. start
 * hands the entity's bundle to the SDK. onActivityResult must then be forwarded here so the SDK
 * can report back. Both calls pass the same cached listener. Its callbacks set the activity result
 * and finish the activity.
 */
package com.obrabex.libs.qq.shareQQ;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obrabex.libs.qq.AbsQQActionStragegy;

public class QQShareActionStragegy extends AbsQQActionStragegy{
    private String _appId;
    /**
     * Read in start, so it must be non-null; QQShareFactory.createText returns null for a missing
     * title or url.
     */
    private IQQShareEntity _shareEntity;
    /**
     * Created on first use and reused, so the listener keeps the activity from that first call.
     */
    private IUiListener _listener;

    public QQShareActionStragegy(final String appId, final IQQShareEntity shareEntity) {
        _appId = appId;
        _shareEntity = shareEntity;
    }

    @Override
    public void start(final Activity activity) {
        // Uses the application context, so the instance does not hold on to the activity itself.
        Tencent tencent = Tencent.createInstance(_appId, activity.getApplicationContext());
        tencent.shareToQQ(activity, _shareEntity.getData(), this.getListener(activity));
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // 10103: request code of the QQ share activity
        if(requestCode != 10103){
            return;
        }
        // The SDK reads the returned data and calls onComplete, onError or onCancel on the
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this.getListener(activity));
    }

    private IUiListener getListener(final Activity activity) {
        // Lazy creation gives start and onActivityResult the identical listener object.
        if(_listener == null){
            _listener = new IUiListener(){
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
        }
        
        return _listener;
    }
    
    /**
     * Result codes used by this strategy: RESULT_OK success, 1 cancel, 2 error; each one also
     * finishes the activity.
     */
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
