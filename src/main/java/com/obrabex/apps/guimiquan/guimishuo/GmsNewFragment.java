/*
 * Shows the followed list for fid 102 and replaces its loading/empty screen while the label check
 * is pending. checkLabelExist raises the flag, puts the back layout into loading and refreshes.
 * setBackLayout reads the same flag to choose between its own layout and the one passed in. A
 * successful result for request 28 re-runs the check.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 贵圈说，关注列表
 *
 */
public class GmsNewFragment extends CommonItemFragment {
    /**
     * True while the check started by checkLabelExist is in effect; both setBackLayout and the
     * retry listener branch on it.
     */
    private boolean isExistLableLoading = true;

    @Override
    protected void setData(Bundle localArguments) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("fid", "102");
        super.setData(1, queryParams);
    }

    @Override
    protected void initData(){
        lockFistPullDown();
        super.initData();
        checkLabelExist();
    }
    
    private void checkLabelExist(){
        isExistLableLoading = true;  
        // The back layout may not exist yet on the first call, so the loading state is shown only
        // when one is set.
        if(getBackLayout() != null){
            getBackLayout().onLoading();
        }
        dataRefresh();
    }

    @Override
    protected void setBackLayout(CommonLoadingBackBase backLayout, boolean isResetClickedListener) {
        CommonLoadingBackDefault res = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // While the flag is set, a tap needs a network connection and a logged-in user
                // before re-running the check; otherwise it is a plain refresh.
                if (isExistLableLoading) {
                    if (!NetUtil.isConnected(getActivity())) {
                        Tip.show(getActivity(), R.string.networkerror_tip);
                        return;
                    }
                    LoginBusiness lBusiness = new LoginBusiness(getActivity());
                    if (!lBusiness.isLogon()) {
                        GmqLoginDialog.show(getActivity(), null);
                    } else {
                        checkLabelExist();
                    }
                } else {
                    dataRefresh();
                }
            }            
        });
        res.onLoading();
        if(isExistLableLoading){
            // The empty-state tip and its button belong to the check, so this layout replaces the
            // given one and its click listener is reset.
            res.setNullTipsShow("你还没有选择关注的分类哦", "去关注", new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    checkLabelExist();
                }
            });
            super.setBackLayout(res, true);
        }else{
            super.setBackLayout(backLayout, isResetClickedListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 28 re-runs the check; every other result is passed
        // on as a returned post entity.
        if(requestCode == 28 && resultCode == Activity.RESULT_OK){
            checkLabelExist();
        }else{
            super.returnMainEntity(requestCode, resultCode, data, "postEntity");
        }
    }
}
