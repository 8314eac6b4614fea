/*
 * Shows the signed-in user's medals in a grid. On create it shows the loading tips and fetches the
 * my-list endpoint; MedalListHttpCallback parses the JSON, marks every medal owned, refreshes the
 * adapter and puts the count in the title. PageDataTipsViewBusiness switches between loading,
 * empty and error states, and its retry action repeats the request. Tapping a medal opens its
 * detail screen. When that screen returns a rewarded medal, the matching grid item is updated and
 * the collected ids are handed back to this screen's caller as the result.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal.my;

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
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalAdapter;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalEntity;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalView;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMedalActivity extends BaseActivity implements View.OnClickListener {

    private final String MY_MEDAL_LIST_URL = "/mobi/v6/medal/my_list.json";
    private MedalAdapter medalAdapter;
    private ScrollGridView scrollGridView;
    /**
     * Backing list for the adapter; replaced in full on each successful load and searched by id
     * when a reward result comes back.
     */
    private List<MedalEntity> medalList = new ArrayList<MedalEntity>();
    private TextView headTitleTextView;
    /**
     * Ids of medals whose reward was received while this screen was open; created on first use and
     * returned to the caller in the result Intent.
     */
    private ArrayList<String> hasGetRewardList;
    /**
     * Stays null if construction fails in initDataTips, so every tips helper here checks it before
     * use.
     */
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_medal);
        // Tips are set up before the views so that showLoadingView below can use both.
        initDataTips();
        initView();
        medalAdapter = new MedalAdapter(this);
        scrollGridView.getRefreshableView().setAdapter(medalAdapter);
        scrollGridView.disableHead(false);
        scrollGridView.disableFoot(false);
        showLoadingView();
        requestData();
    }

    private void initView() {
        scrollGridView = (ScrollGridView) findViewById(R.id.mMedalGridView);
        scrollGridView.getRefreshableView().setOnItemClickListener(new OnMedalItemClickListener());
        findViewById(R.id.btn_header_left).setOnClickListener(this);
        headTitleTextView = (TextView) findViewById(R.id.tv_header_title);
        headTitleTextView.setText("我的勋章");
    }

    private void initDataTips() {
        View dataTipsContainer = findViewById(R.id.data_tips_container);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsContainer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        pageDataTipsViewBusiness.setNullTips("你还未获得任何勋章哦~");
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                // Retry from the error state shows loading again and sends the same request.
                showLoadingView();
                requestData();
            }
        });
    }

    private void requestData() {
        NHttpRequestHelper nHttpRequestHelper = new NHttpRequestHelper<List<MedalEntity>>(this, new MedalListHttpCallback());
        HashMap<String, String> params = new HashMap<String, String>();
        Account mAccount = LoginBusiness.getInstance().getAccount();
        // Without a logged-in account the request goes out with no auth parameters.
        if (mAccount != null) {
            params.put("auth", mAccount.getAuth());
            params.put("pauth", mAccount.getPauth());
        }
        nHttpRequestHelper.startGetting(MY_MEDAL_LIST_URL, params);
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
            scrollGridView.setVisibility(View.INVISIBLE);
        }
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
        Tip.show(MyMedalActivity.this,R.string.dataExceptionTitle);
    }

    private void showNullView() {
        // Switches only the tips to the empty message set in initDataTips; the grid keeps whatever
        // visibility it had.
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is handled, whatever the request code; the returned
        // medal under "data" is matched by id and marked rewarded.
        if (resultCode == RESULT_OK && data != null) {
            MedalEntity medalEntity = (MedalEntity) data.getSerializableExtra("data");
            for (MedalEntity medal : medalList) {
                if (medalEntity.getId().equals(medal.getId())) {
                    medal.setIsReward(1);
                    medalAdapter.notifyDataSetChanged();
                }
            }

            //save get reward medal data to return
            if (hasGetRewardList == null) {
                hasGetRewardList = new ArrayList<>();
            }
            // An id is appended on every such result, so one id can appear twice; the whole list
            // is set again each time, so the caller gets all ids collected so far.
            hasGetRewardList.add(medalEntity.getId());

            Intent i = new Intent();
            i.putStringArrayListExtra("my_medal_get_reward_data_intent_key", hasGetRewardList);
            setResult(RESULT_OK, i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
        }
    }

    private class MedalListHttpCallback implements NHttpRequestHelper.Callback<List<MedalEntity>> {
        @Override
        public void onSuccess(List<MedalEntity> response) {
            // A null or empty response shows the empty tips and leaves the list untouched.
            // Example: three medals give the title 我的勋章（3）.
            if (response != null && !response.isEmpty()) {
                hideTipsAndShowScrollView();
                medalList.clear();
                medalList.addAll(response);
                MedalLogic.setMedalsOwned(medalList);
                medalAdapter.refresh(medalList);
                headTitleTextView.setText("我的勋章（" + medalList.size() + "）");
            } else {
                showNullView();
            }
        }

        @Override
        public void onError(int errCode, JSONObject json) {
            // After an earlier successful load the grid stays and only a toast appears; the full
            // error view is shown only when nothing has loaded yet.
            if (medalList != null && medalList.size() > 0) {
                Tip.show(MyMedalActivity.this,R.string.dataExceptionTitle);
            } else {
                showErrorView();
            }
        }

        @Override
        public List<MedalEntity> doParse(JSONObject json) throws JSONException {
            return MedalEntity.parseMedalListJSON(json);
        }
    }

    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Uses the MedalView stored in the item view's tag; items without one are ignored.
            MedalView medalView = (MedalView) view.getTag();
            if (medalView != null) {
                MedalLogic.clickMineMedal(MyMedalActivity.this, medalView);
            }
        }
    }

}
