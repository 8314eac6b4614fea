/*
 * Hot-list variant of the gather grid: it supplies the hot list path with ids read from the
 * fragment arguments, locks the first pull-down, and starts a refresh right after the base has
 * wired the grid. It also swaps in a backdrop that shows an empty-list tip.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;

public class StickerGatherHotFragment extends StickerGatherBaseFragment {
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		// Reads "stickerId" and "gatherId" from the arguments; a missing key leaves that id null.
		String stickerId = getArguments().getString("stickerId");
        super.setData("/mobi/v7/sticker/gather_hot_list.json", getArguments().getString("gatherId"), stickerId);
	}

	@Override
	protected void initData() {
		MtaNewCfg.count(getActivity(), "v320_tiezhipicture_pv", "nice");
		
		// Must come before super.initData, which reads the lock while wiring the grid.
		lockFistPullDown();
		
		super.initData();
		
		// The base initData sends no request, so the first page is fetched here.
		dataRefresh();
	}
	
	/**
	 * The passed-in default backdrop is ignored and replaced by one built here.
	 */
	@Override
    protected void setBackLayout(CommonLoadingBackBase backLayout) {  // 这里模板默认CommonLoadingBackDefault
		CommonLoadingBackDefault clbd = new CommonLoadingBackDefault(
                getActivity(), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataRefresh();
                    }
                });
		clbd.setNullTipsShow("还木有图片贴进精选哦~ \n 快来发帖抢头条吧\\(≧▽≦)/", "", null);
	    clbd.onLoading(); // 开始加载之前
	    super.setBackLayout(clbd);
	};
}
