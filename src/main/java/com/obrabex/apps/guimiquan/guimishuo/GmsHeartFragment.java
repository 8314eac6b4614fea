/*
 * Shows a list fragment filled from the hearthole article_list endpoint with no extra request
 * parameters, topped by a header image sized to the screen width. On start it shows cached data
 * and then refreshes. Ad-item clicks in the list are counted, and results from opened screens go
 * back through returnMainEntity.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class GmsHeartFragment extends CommonListFragment {
    @Override
    protected void setData(Bundle bundle) {
        
        // The base list uses this code; onActivityResult passes every returned code to
        // returnMainEntity.
        int requestCode = 1;

        String php = "/mobi/v6/hearthole/article_list.json";
        
        Map<String, String> mRequestData = new HashMap<String, String>();
        super.setData(requestCode, php, mRequestData, true);
    }

    @Override
    protected void initData() {
        // The order is lock first, then base initialisation, then cache display, refresh and
        // refresh view, following the order setData's configuration needs.
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();        
    }
    
    @Override
    protected void addHeadView(View headView){
        ImageView topImg = new ImageView(getActivity());
        topImg.setScaleType(ImageView.ScaleType.FIT_XY);
        int screenWidth = DeviceInfo.getScreenWidth(getActivity());
        // Multiplying before dividing keeps integer precision. Example: 1080 × 107 = 115560, and
        // 115560 / 720 = 160 after integer truncation.
        int imgHeight = screenWidth * 107 / 720; // 原图宽高比
        // AbsListView.LayoutParams are used because the image becomes a list header.
        AbsListView.LayoutParams imgParams = new AbsListView.LayoutParams(screenWidth, imgHeight);
        topImg.setLayoutParams(imgParams);
        // The bitmap is decoded at full resource size each time this header is built.
        Bitmap bitp = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.heart_hole_icon_tab_head);
        topImg.setImageBitmap(bitp);
        // The base receives the new ImageView as the header.
        super.addHeadView(topImg);
    }
    
    
    @Override
    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        ((MainEntityItemClickListener)listener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick(){
            @Override
            public void onClick(MainSystemItemEntity systemEntity) {
                // Only the event is recorded here; what else the ad click does is up to the
                // listener.
                MtaNewCfg.count(getActivity(), "v180_ad_shouye", "ad_hot");
            }
        });

        super.setOnItemClickListener(listener);
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any updated entity is read from the result Intent under the key "mainEntity".
        super.returnMainEntity(requestCode, resultCode, data,
                "mainEntity");
    }

}
