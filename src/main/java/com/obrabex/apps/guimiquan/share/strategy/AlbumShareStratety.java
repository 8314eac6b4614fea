/*
 * Share strategy for ALBUM: each call creates a fresh AlbumShareLogic and passes it the activity,
 * content and listener unchanged, so no state outlives the call.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.AlbumShareLogic;

public class AlbumShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        AlbumShareLogic logic = new AlbumShareLogic();
        logic.shareToAlbum(activity,shareContent, listener);
    }
}
