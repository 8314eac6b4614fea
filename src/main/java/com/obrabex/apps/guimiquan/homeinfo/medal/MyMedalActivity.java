/*
 * Lists the signed-in user's medals in a pull-scroll grid. onCreate wires the tips view and grid,
 * shows the loading state and requests my_list.json. The callback parses the response with
 * MedalLogic.parseMedalListJSON, marks every returned medal as owned, fills the adapter and puts
 * the count in the title. An empty response shows the empty tip, and an error shows the error view
 * unless a list is already on screen. Tapping a medal opens its detail screen for a result, and
 * each medal reported back is flagged as rewarded and added to the ids this activity returns to
 * its own caller.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMedalActivity extends BaseActivity implements View.OnClickListener {
    private ScrollGridView scrollGridView;
    private List<MedalEntity> medalList = new ArrayList<MedalEntity>();
    private MedalAdapter medalAdapter;

    private TextView headTitleTextView;
    
    /**
     * Created on first use and only ever added to, so the result intent carries every rewarded
     * medal id from this visit, not just the latest.
     */
    private ArrayList<String> hasGetRewardList;
    
    private final String MY_MEDAL_LIST_URL = "/mobi/v6/medal/my_list.json";
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeinfo_my_medal);
        // Runs before initView, and the show methods check for nulls, so a tips view that failed
        // to build just turns those calls into no-ops.
        initDataTips();
        initView();
        
        medalAdapter = new MedalAdapter(this);
        scrollGridView.getRefreshableView().setAdapter(medalAdapter);
        // Both pull-to-refresh ends are turned off, so data is loaded only by the initial request
        // or by the error view's retry action.
        scrollGridView.disableHead(false);
        scrollGridView.disableFoot(false);
        showLoadingView();
        requestData();
        
    }

    private void initView() {
        scrollGridView = (ScrollGridView) findViewById(R.id.my_medal_gridview);
        scrollGridView.getRefreshableView().setOnItemClickListener(new OnMedalItemClickListener());
        findViewById(R.id.header_home).setOnClickListener(this);
        headTitleTextView = (TextView)findViewById(R.id.my_medal_head_title_name);
        headTitleTextView.setText("我的勋章");
    }

    private void initDataTips() {
        View tipView = findViewById(R.id.tip_load);
        try {
            // If the tips helper cannot be built, it stays null and the empty tip and its retry
            // action are never set up.
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        pageDataTipsViewBusiness.setNullTips("你还未获得任何勋章哦~");
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                showLoadingView();
                requestData();
            }
        });
    }
    
    
    private void requestData() {
        NHttpRequestHelper<List<MedalEntity>> req = new NHttpRequestHelper<List<MedalEntity>>(this, new MedalListHttpCallback());
        HashMap<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(this).getAccount();
        // Without an account the request is still sent, just without auth and pauth.
        if (account != null) {
        	params.put("auth", account.getAuth());
        	params.put("pauth", account.getPauth());
        }
        req.startGetting(MY_MEDAL_LIST_URL, params);
    }
    
    private void hideTipsAndShowScrollView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
            scrollGridView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showLoadingView() {
        if (scrollGridView != null) {
            scrollGridView.setVisibility(View.GONE);
        }
        
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showErrorView() {
        if (scrollGridView != null) {
            // INVISIBLE here, unlike GONE in the loading state, so the grid keeps its layout space
            // while the error tip shows.
            scrollGridView.setVisibility(View.INVISIBLE);
        }
        
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
        
        Tip.show(this,R.string.net_id_net_error);
    }
    
    private void showNullView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result that carries data is treated as a reward
        // report for a medal in the list.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                MedalEntity nowGetRewardMedalEntity = (MedalEntity) data.getSerializableExtra("data");
                for (MedalEntity medalEntity : medalList) {
                    if (nowGetRewardMedalEntity.getId().equals(medalEntity.getId())) {
                        medalEntity.setIsReward(1);
                        // The adapter is refreshed for each entry whose id matches the returned
                        // medal.
                        medalAdapter.notifyDataSetChanged();
                    }
                }
                if (hasGetRewardList == null) {
                    hasGetRewardList = new ArrayList<String>();
                }
                hasGetRewardList.add(nowGetRewardMedalEntity.getId());
                Intent intent = new Intent();
                intent.putStringArrayListExtra("my_medal_get_reward_data_intent_key", hasGetRewardList);
                // The result is reset each time so that it always holds the full list gathered so
                // far.
                setResult(RESULT_OK, intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.header_home :
                finish();
                break;
        }
    }
    
    private class MedalListHttpCallback implements NHttpRequestHelper.Callback<List<MedalEntity>> {
        
        @Override
        public void onSuccess(List<MedalEntity> response) {
            if (response != null && !response.isEmpty()) {
                hideTipsAndShowScrollView();
                medalList.clear();
                // The list is refilled in place because the adapter is refreshed from this same
                // list object.
                medalList.addAll(response);
                // The medals are all marked owned and set to STATUS_GET, since this list is the
                // user's own medals.
                MedalLogic.setMedalsOwned(medalList);
                medalAdapter.refresh(medalList);
                headTitleTextView.setText("我的勋章（" + medalList.size() + "）");
            } else {
                showNullView();
            }
        }

        @Override
        public void onError(int retcode, JSONObject json) {
            // Data that is already shown is kept and only a toast appears; the full error view
            // with retry appears only when nothing has loaded yet.
            if (medalList != null && medalList.size() > 0) {
                Tip.show(MyMedalActivity.this, R.string.net_id_net_error);
            } else {
                showErrorView();
            }
        }

        @Override
        public List<MedalEntity> doParse(JSONObject response) throws JSONException {
            return MedalLogic.parseMedalListJSON(response);
        }
    }
    
    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The MedalView is taken from the row's tag, and rows without one ignore the click.
            MedalView medal = (MedalView)view.getTag();
            if(medal != null){
                MedalLogic.clickMineMedal(MyMedalActivity.this, medal);
            }
        }
    }
}
