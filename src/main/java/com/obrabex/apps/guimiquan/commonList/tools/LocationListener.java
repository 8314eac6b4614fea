/*
 * Click handler that opens CityTrendsActivity for the city where a post was made, passing the
 * post's city code as the "cityCode" extra and recording a counter event.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.CityTrendsActivity;

public class LocationListener implements View.OnClickListener {
    
    private Activity activity;
    private PostItemBaseEntity postEntity;
    
    public LocationListener(Activity activity, PostItemBaseEntity postEntity) {
        this.activity = activity;
        this.postEntity = postEntity;
    }

    @Override
    public void onClick(View v) {
        // Posts without a location entity ignore the click entirely.
        if (null != postEntity.getLocationEntity()) {
            MtaNewCfg.count(activity, "v180_post_location");
            
            Intent intent = new Intent();
            intent.setClass(activity, CityTrendsActivity.class);
            // The location is read at click time, so changes made to the entity after construction
            // are picked up.
            intent.putExtra("cityCode", postEntity.getLocationEntity().getCityCode());
            activity.startActivity(intent);
        }
    }
}
