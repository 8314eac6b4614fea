/*
 * Supplies the "all" page of the sticker gather pager. It points the base fragment at the gather
 * list endpoint with the gatherId and stickerId arguments, counts a page view, and refreshes. An
 * empty list shows a message that reloads when tapped.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;

public class StickerGatherAllFragment extends StickerGatherBaseFragment{
    @Override
    protected void setData(Bundle bundle) {
        // Values come from getArguments(), the Bundle the activity set, not from the bundle
        // parameter.
        String stickerId = getArguments().getString("stickerId");
        super.setData("/mobi/v7/sticker/gather_list.json", getArguments().getString("gatherId"), stickerId);
    }
    
    @Override
    protected void initData() {
        MtaNewCfg.count(getActivity(), "v320_tiezhipicture_pv", "all");
        this.lockFistPullDown();
        super.initData();
        dataRefresh();
    }
    
    @Override
    protected void setBackLayout(CommonLoadingBackBase view){
        CommonLoadingBackDefault cl = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dataRefresh();
            }
        });
        String text = "还木有此贴纸的图片贴哦~ \n "
                + "快来发帖抢头条吧\\(≧▽≦)/";
        cl.setNullTipsShow(text, "", null);
        cl.onLoading();
        
        super.setBackLayout(cl);
    }
}
