/*
 * Opens the shop channel screen for one tab chosen from a list and counts the click first. The
 * activity given at construction serves both as the context and as the starter of the screen.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;

import java.util.List;

public class GmsMoreLogic {
    private Activity activity;
    
    public GmsMoreLogic(Activity activity) {
        this.activity = activity;
    }
    
    public void gotoShopTypeActivity(List<PostTypeChooseEntity> tabs, int index) {
        // index must be within tabs. The entity's id is sent as classId and its name as name, and
        // the id also tags the counted event: id 5 gives "id_5".
        PostTypeChooseEntity entity = tabs.get(index); 
        MtaNewCfg.count(activity, "v180_taohuo", "id_" + entity.id);
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", entity.id);
        intent.putExtra("name", entity.name);
        activity.startActivity(intent);
    }
}
