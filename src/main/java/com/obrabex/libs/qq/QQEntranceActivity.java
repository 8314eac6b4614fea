/*
 * Runs one QQ or Qzone share inside a dedicated activity. Each static starter builds the matching
 * strategy, puts it in the intent under "stragegy" and starts this activity for a result from the
 * given fragment. On creation the activity reads the strategy back, finishing at once if it is
 * missing, and starts it only on a fresh launch; each result the activity receives is passed to
 * the strategy before the framework handles it.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.qq.shareQQ.IQQShareEntity;
import com.obrabex.libs.qq.shareQQ.QQShareActionStragegy;
import com.obrabex.libs.qq.shareQzone.IQzoneShareEntity;
import com.obrabex.libs.qq.shareQzone.QzoneShareActionStragegy;

public class QQEntranceActivity extends Activity {
    private AbsQQActionStragegy _actionStragegy = null; 
    
    public static void startShareQQ(Fragment fragment, String appId, IQQShareEntity shareEntity, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), QQEntranceActivity.class);
        QQShareActionStragegy stragegy = new QQShareActionStragegy(appId, shareEntity);
        // The strategy must be Serializable to travel as an intent extra.
        intent.putExtra("stragegy", stragegy);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    public static void startShareQzone(Fragment fragment, String appId, IQzoneShareEntity shareEntity, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), QQEntranceActivity.class);
        QzoneShareActionStragegy stragegy = new QzoneShareActionStragegy(appId, shareEntity);
        intent.putExtra("stragegy", stragegy);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isInit = initData();
        if(!isInit) {
            finish();
            return;
        }
        // A non-null saved state means the activity was recreated after the share began, so
        // starting again would launch a second share.
        if(null == savedInstanceState)
            start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        _actionStragegy.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private boolean initData() {
        Intent intent = getIntent();
        _actionStragegy = (AbsQQActionStragegy) intent.getSerializableExtra("stragegy");
        if(null == _actionStragegy)
            return false;
        return true;
    }
    
    private void start() {
        _actionStragegy.start(this);
    }

}
