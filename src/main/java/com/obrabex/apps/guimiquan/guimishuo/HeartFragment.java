/*
 * Shows the heart-hole article list with a banner image above it. setData gives the endpoint
 * without parameters or the SolifyCfg key, and initData shows cached items and starts a refresh
 * straight away. addHeadView puts the banner in place of the header it is given.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class HeartFragment extends CommonItemFragment{

    @Override
    protected void setData(Bundle savedInstanceState){
        Map<String, String> params = new HashMap<String, String>();
        
        // The parameter map is empty, so no account, device or location values are sent from here.
        super.setData(1, "/mobi/v6/hearthole/article_list.json",  params);
    }
    
    @Override
    protected void initData() {
      //阻止页面初始化时的下拉刷新
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    protected void addHeadView(View headBgView) {
        ImageView headView = new ImageView(getActivity());
        headView.setScaleType(ImageView.ScaleType.FIT_XY);
        int screenWidth = DeviceInfo.getScreenWidth(getActivity());
        // Keeps a 720 by 107 shape with integer division. A 1080-pixel-wide screen gives 1080 *
        // 107 / 720 = 160, with 160.5 truncated.
        int screenHeight = screenWidth * 107 / 720;
        headView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenHeight));
        Bitmap headBg = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.cn_icon_heart_hole_banner);
        headView.setImageBitmap(headBg);
        super.addHeadView(headView);
    }
}
