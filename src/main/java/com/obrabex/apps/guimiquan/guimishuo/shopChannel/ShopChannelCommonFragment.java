/*
 * List fragment for one shop category, built on CommonItemFragment. setData reads classId and name
 * from the host activity's intent and passes classId as the "fid" request parameter along with
 * type 8. The same classId is also used as deadListNameAdd. initData shows cached data first, then
 * triggers a refresh. Activity results are forwarded to returnMainEntity under the "postEntity"
 * key.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

public class ShopChannelCommonFragment extends CommonItemFragment {
    private String classId;

    @Override
    protected void setData(Bundle savedInstanceState) {
        // The host activity's intent must carry "classId"; without it a null is used both as the
        // fid value and as deadListNameAdd.
        classId = getActivity().getIntent().getStringExtra("classId");
        String className = getActivity().getIntent().getStringExtra("name");
        SwitchLogger.d("ShopChannelCommonFragment", "ShopChannelCommonFragment classId ="+classId+",className="+className);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", classId);
        deadListNameAdd = classId;
        super.setData(8, params);

    }
    
    @Override
    protected void initData() {
        lockFistPullDown();
        super.initData();
        // 首先显示缓存数据
        showCache();
        // 数据接口调用
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The default result handling runs first, then the returned data is handed over under the
        // "postEntity" key.
        super.returnMainEntity(requestCode, resultCode, intent, "postEntity");
    }
}
