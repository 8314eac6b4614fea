/*
 * Shows the followed-topics feed for the logged-on account as a paged list, or a login prompt when
 * no account is logged on. onCreate builds the shared back layout, setData supplies the request
 * parameters and a cache key, and initData chooses between the prompt and the list. The
 * hasNotLogin flag links initData to onResume, so the list is built when the user comes back after
 * logging in. Refresh and load-more rewrite the itemCount offset before they hand off to the
 * superclass.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLogin;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

// 关注页面Fragment
public class GmsTrendFragment extends CommonItemFragment {

    private LoginBusiness loginBusiness;
    private CommonLoadingBackLogin backLayout;

    /**
     * initData writes this flag on each pass, and onResume reads it. True means the login prompt
     * is showing, so the next resume with a logged-on account must run initData to build the list.
     */
    private boolean hasNotLogin = true; // 标记是否在没有登录时进入了页面

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ReportClient.report(getActivity(), "main_bbs_dynamic");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loginBusiness = LoginBusiness.getInstance();
        hasNotLogin = loginBusiness.isLogon();
        super.onCreate(savedInstanceState);

        // The shared back layout holds the login prompt, whose register and login buttons open
        // their activities, and a retry click that reruns dataRefresh.
        backLayout = new CommonLoadingBackLogin(getActivity(),
                new CommonLoadingBackLogin.LoginCallback() {

                    @Override
                    public void onRegister() {
                        // Counts the register click with its source tag before it opens phone
                        // registration.
                        MtaNewCfg.count(getActivity(), "v310_register_click", "from_login_tanceng");
                        Intent intent = new Intent(getActivity(), PhoneRegisterInputActivity.class);
                        getActivity().startActivity(intent);
                    }
                    
                    @Override
                    public void onLogin() {
                        Intent intent = new Intent(getActivity(), LoginIndexActivity.class);
                        getActivity().startActivity(intent);
                    }
                    
                }
                , new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dataRefresh();
                    }
                });
        
        // The empty-list tip button rechecks login when it is clicked. A logged-out user gets the
        // login dialog instead of topic classification.
        backLayout.setNullTipsShow(getString(R.string.ex5_gms_favor_null_tips),
                getString(R.string.ex5_gms_favor_null_tips_btn),
                new View.OnClickListener() {                                               
                    @Override
                    public void onClick(View v) {
                        if (!loginBusiness.isLogon()) {
                            GmqLoginDialog.show(getActivity(), null);
                            return;
                        }
                        getActivity().startActivity(new Intent(getActivity(), TopicClassificationActivity.class));
                    }
                });
    }

    @Override
    protected void setData(Bundle savedInstanceState){
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("deviceId", IdUtil.getDeviceUniqueId(getActivity()));
        params.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
        VLocation location = LocationManager.getInstance().getLastLocation();
        // City is added only when a last known location exists and reports success. Otherwise the
        // request is sent without a city.
        if(location != null && location.isSucc()){
            params.put("city", location.getCity());
        }
        
        // Unlike the three-argument form, this call also passes a key from SolifyCfg, along with
        // the leading 1 and the follows endpoint.
        super.setData(1, "/mobi/v6/my/topic_follows.json",  params, SolifyCfg.GMS_FAVOR_LIST);
    }
    
    
    @Override
    protected void initData() {
        // When logged out, the code shows the prompt, reports it and hides the list, so only the
        // prompt is visible. It sets the flag so that onResume can switch to the list later.
        if (!loginBusiness.isLogon()) {
            backLayout.showLoginView();
            ReportClient.report(getActivity(), "main_bbs_trend_login");
            listView.setVisibility(View.GONE);
            hasNotLogin = true;
        } else {
            // When logged in, the code clears the flag first. It then locks the first pull-down,
            // lets the superclass initialise, shows cached items, starts a request from offset 0
            // and shows the refresh indicator, in that order.
            hasNotLogin = false;
            backLayout.showDataView();
            // 阻止页面初始化时的下拉刷新
            lockFistPullDown();
            super.initData();
            showCache();
            dataRefresh();
            showRefreshView();
        }
    }
    
    @Override
    public void onResume() {
        // Login is rechecked on each resume. For example, returning from LoginIndexActivity with
        // an account now logged on, while hasNotLogin is still true, runs initData and replaces
        // the prompt with the list.
        super.onResume();
        if (!loginBusiness.isLogon()) {
            return ; // 还没登录，保持在登录提示页面
        }
        if (hasNotLogin) { // 已经登录，正常加载出数据视图
            initData();
        } else {
            if (isInitData && dataList.size() <= 0) { // 已初始化但列表为空时重新刷新
                dataRefresh();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the superclass handles the result, the returned Intent goes to returnMainEntity
        // with the extra key "postEntity".
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
    }
    
    @Override
    protected void setBackLayout(CommonLoadingBackBase cb, boolean providePage) {
        // Ignores the layout the superclass offers and always installs this fragment's own
        // backLayout, which keeps the login prompt and empty tip built in onCreate.
        super.setBackLayout(backLayout, providePage);
    }
    
    /**
     * 刷新时从第0条开始请求
     */
    @Override
    protected void dataRefresh(){
        // A refresh always starts at offset 0 and overwrites any offset a previous load-more wrote
        // into the inherited params.
        params.put("itemCount", "0");
        SwitchLogger.i("GmsTrendFragment", "GmsTrendFragment dataRefresh item count = " + params.get("itemCount"));
        super.dataRefresh();
    }
    
    @Override
    protected void dataGetMore() {
        // Load-more uses the number of items already in the list as the offset. With 20 items
        // loaded, itemCount becomes "20", so the next request asks from position 20.
        params.put("itemCount", "" + dataList.size());
        SwitchLogger.i("GmsTrendFragment", "GmsTrendFragment dataGetMore item count = " + dataList.size());
        super.dataGetMore();
    }
    
}
