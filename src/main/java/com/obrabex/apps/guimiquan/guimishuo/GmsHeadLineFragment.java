/*
 * Headline page: a post list built on CommonItemFragment that sets the thread-list request
 * parameters in setData. dataRefresh and dataGetMore set the itemCount offset before each request.
 * A nested model turns off location display on parsed posts. Login state is recorded in onCreate
 * and checked on each resume, and a change clears and reloads the list.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsHeadLineFragment extends CommonItemFragment {

    private LoginBusiness _loginBusiness;
    /**
     * Login state as of the last check, compared in onResume.
     */
    private boolean _loginFlag = false; //记录登录状态，用于检测登录状态变化

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            ReportClient.report(getActivity(), "main_bbs_headline");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _loginBusiness = LoginBusiness.getInstance();
        _loginFlag = _loginBusiness.isLogon();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot is updated only after the reload, so each change triggers it once.
        if (_loginFlag != _loginBusiness.isLogon()) {
            doWhenLoginChange();
            _loginFlag = _loginBusiness.isLogon();
        }
    }

    private void doWhenLoginChange() {
        // Nothing to reload until the list has been initialized.
        if (!isInitData)
            return;
        // Empties the list first so items loaded under the previous login are not shown while the
        // refresh runs.
        dataRefreshSuccess(new ArrayList<BaseItemEntity>(), true);
        dataRefresh();
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", "121");
        params.put("noBanner", "0");
        params.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
        VLocation vl = LocationManager.getInstance().getLastLocation();
        if(null != vl && vl.isSucc()){
            // The city is sent only when the last location lookup succeeded.
            params.put("city", vl.getCity());
        }
        super.setData(1, "/mobi/v10/stream/threads_list.json", params);
    }

    @Override
    protected void initData() {
        // Locks the first pull-down, then shows cached items at once while a fresh load runs.
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        if(getBackLayout() instanceof CommonLoadingBackDefault){
            ((CommonLoadingBackDefault)getBackLayout()).setNullTipsShow(null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataRefresh();
                }
            });
        }
    }

    @Override
    protected void dataGetMoreSuccess(List<BaseItemEntity> dataList, boolean success, boolean isFromCache) {
        super.dataGetMoreSuccess(dataList, success, isFromCache);
        //显示引导层
        boolean flag = GuideState.getGuideFlag(getActivity(), "guide_mpt_title");
        if (!flag) {
            ((MainActivity) getActivity()).showGuideView(R.layout.j_head_line_title_layout);
            GuideState.setGuideFlag(getActivity(), "guide_mpt_title");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
        super.returnTopicGroup(requestCode, resultCode, data);
    }


    @Override
    protected void dataRefresh(){
        // A refresh always asks from offset 0; dataGetMore sends the current list size, e.g. "20"
        // once 20 items are shown.
        params.put("itemCount", "0");
        SwitchLogger.i("GmsHeadLineFragment", "GmsHeadLineFragment dataRefresh item count = " + params.get("itemCount"));
        super.dataRefresh();
    }

    @Override
    protected void dataGetMore() {
        params.put("itemCount", "" + dataList.size());
        SwitchLogger.i("GmsHeadLineFragment", "GmsFavorFragment dataGetMore item count = " + dataList.size());
        super.dataGetMore();
    }

    @Override
    protected CommonItemModel initModel(String url, Map<String, String> params) {
        return new GmsHeadLineModel(url, params);
    }

    /**
     * Same parsing as CommonItemModel, but with location display turned off for every post item.
     */
    private class GmsHeadLineModel extends CommonItemModel {

        public GmsHeadLineModel(String url, Map<String, String> params) {
            super(url, params);
        }

        @Override
        protected List<BaseItemEntity> doParseFunction(JSONObject json) throws JSONException {
            List<BaseItemEntity> entityList = super.doParseFunction(json);
            for (BaseItemEntity entity : entityList) {
                if (entity instanceof PostItemBaseEntity) {
                    ((PostItemBaseEntity) entity).setIsShowLocation(false);
                }
            }
            return entityList;
        }
    }
}
