/*
 * Shows a list of recommended topics with every topic selected at first, lets the user toggle each
 * one, and then submits the chosen ids before leaving. onCreate builds the tips view and the list,
 * then loads data through RecommendTopicModel. The adapter reports each toggle back through
 * ItemRecommendFocusCallback, which keeps focusIdMap in step with the entities. The next button or
 * any key-down runs submit, which either batch-follows the selected topics or records that none
 * were followed. Both paths end in startMainActivity, which sets RESULT_OK, clears the map and
 * finishes once the backend config answers.
 */
package com.obrabex.apps.guimiquan.login.recommendTopic;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.fenHongBao.BackendCfgFenHongBao;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.fenHongBao.FenHongBaoEntranceActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopicActivity extends BaseActivity implements View.OnClickListener {
    
    private ListView listView = null;
    private RecommendTopicAdapter adapter = null;
    /**
     * The adapter holds this same list object, so appending here and then calling
     * notifyDataSetChanged is how the rows appear.
     */
    private List<RecommendTopicEntity> recommendList = new ArrayList<RecommendTopicEntity>();

    /**
     * Used as a set of selected topic ids, with each key mapped to itself; it starts with every
     * loaded id, and its contents are what submit sends.
     */
    public Map<String, String> focusIdMap = new HashMap<String, String>();
    
    /**
     * Stays null if its constructor throws, which is why every show method checks it before use.
     */
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recommend);
        // The tips view must exist before getData calls showLoading, and the list and adapter must
        // exist before the load callbacks touch them.
        this.initDataTips();
        this.initView();
        this.getData();
    }

    private void initDataTips(){
        View _dataTipsView = this.findViewById(R.id.recommend_data_tips_ly);            
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(_dataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _pageDataTipsViewBusiness.setNullTips("没有更多可关注的推荐圈子啦，进入首页看看吧！");
        // Retry from the error view reloads the list; the error view is only reached when nothing
        // has been appended, so addAll does not double the rows.
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack(){
            @Override
            public void onAction() {
                RecommendTopicActivity.this.getData();
            }
        });
    }
    
    private void initView() {        
        this.findViewById(R.id.recommend_next_step).setOnClickListener(this);
        this.listView = (ListView)this.findViewById(R.id.recommend_list);
        this.adapter = new RecommendTopicAdapter(this, recommendList, this
                .new ItemRecommendFocusCallback());
        this.listView.setAdapter(adapter);
    }
    
    private void getData(){
        this.showLoading();
        // When offline, the error view is shown at once and the model is never called.
        if(!NetUtil.isConnected(this)){
            this.showError();
            return;
        }
        RecommendTopicModel.getInstance().recommandTopicList(this, new RecommendTopicModel.RecommandTopicCallback() {
            @Override
            public void onSuccess(List<RecommendTopicEntity> list) {
                // The activity may have closed while the request was in flight, so its views are
                // left alone.
                if(isFinishing()){
                    return;
                }
                // An empty result shows the null tip instead of an empty list.
                if(list.size() <= 0){
                    showIfNull();
                } else {                    
                    recommendList.addAll(list);
                    int _len = list.size();
                    //默认全关注
                    for(int _i = 0; _i < _len; _i++) {
                        // Every loaded topic starts selected; for example, ids a and b give {a=a,
                        // b=b}.
                        String _id = list.get(_i).getId();
                        focusIdMap.put(_id, _id);
                    }
                    showData();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int ret) {
                if(isFinishing()){
                    return;
                }
                // Shows the tip for the returned code, then switches to the error view.
                GmqTip.showWithRet(RecommendTopicActivity.this, ret);
                showError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下一步
        case R.id.recommend_next_step:
            submit();
            break;
        }
    }

    private void submit() {

        // With nothing selected, the follow request is skipped and the flag is set to true; the
        // success path below sets the same flag to false.
        if (null != focusIdMap && focusIdMap.size() > 0) {
            this.batchAddTopicFocus();
        } else {
            SharedPerferencesUtils.initPerferencesUtils(this).setNotfocusTopicWhenRegister(true);
            this.startMainActivity();
        }
    }

    private void batchAddTopicFocus() {
        GmqLoadingDialog.create(this);
        RecommendTopicModel.getInstance().batchAddTopicFocus(this, focusIdMap,
                new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The count is reported before startMainActivity empties focusIdMap, so it
                        // reflects the ids that were sent.
                        ReportClient.report(RecommendTopicActivity.this,
                                "circle_new_recommend_focus", "num",
                                focusIdMap.size() + "");

                        if (RecommendTopicActivity.this == null
                                || RecommendTopicActivity.this.isFinishing()) {
                            return;
                        }

                        GmqLoadingDialog.cancel();
                        SharedPerferencesUtils sp = SharedPerferencesUtils
                                .initPerferencesUtils(RecommendTopicActivity.this);
                        // 表示已经关注了话题
                        sp.setNotfocusTopicWhenRegister(false);

                        startMainActivity();
                        SwitchLogger.i("RecommendTopicActivity", "onSuccess");
                    }

                    @Override
                    public Object doParse(JSONObject jobject)
                            throws JSONException {
                        // The response body is not needed here; only success or failure matters.
                        return null;
                    }

                    @Override
                    public void onError(int ec) {
                        if (RecommendTopicActivity.this == null
                                || RecommendTopicActivity.this.isFinishing()) {
                            return;
                        }
                        GmqLoadingDialog.cancel();
                        SwitchLogger.i("RecommendTopicActivity", "onError = "
                                + ec);
                        // A failed follow still moves on, but it marks the flag as if nothing had
                        // been followed.
                        SharedPerferencesUtils.initPerferencesUtils(
                                RecommendTopicActivity.this)
                                .setNotfocusTopicWhenRegister(true);
                        startMainActivity();
                    }
                });
    }
    
    private void startMainActivity() {
        
        // Returns once finish has been called, so a later submit does not run this again.
        if(this.isFinishing()){
            return;
        }
        this.setResult(Activity.RESULT_OK);
        this.focusIdMap.clear();
        // finish is deferred until the config answers in either callback, so the activity stays
        // open while it loads; the config for type 6 is cast to BackendCfgFenHongBao.
        BackendCfgCenter.getInstance(this).get(6, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int type, IBackendCfg cfg) {
                finish();
                BackendCfgFenHongBao backendCfgFenHongBao = (BackendCfgFenHongBao)cfg;
                // The entrance screen is started from this finishing activity only when the config
                // reports the register page as open.
                if(backendCfgFenHongBao.isRegisterPageOpen()){
                    FenHongBaoEntranceActivity.start(RecommendTopicActivity.this);
                }
            }

            @Override
            public void onFail(int type) {
                finish();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down, including back, is consumed and handled like the next button, so leaving
        // always goes through submit.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            this.submit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void showLoading(){
        if(_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showData() {
        if(_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }
        this.showListView();
    }
    
    /**
     * Both the error and null states hide the list so that only the tips view shows, and both do
     * nothing if the tips view failed to build.
     */
    private void showError(){
        if(_pageDataTipsViewBusiness == null) {
            return;
        }
        this.hideListView();
        _pageDataTipsViewBusiness.showError();
    }
    
    private void hideListView() {
        this.listView.setVisibility(View.GONE);
    }
    
    private void showListView() {
        this.listView.setVisibility(View.VISIBLE);
    } 
    
    private void showIfNull(){
        if(_pageDataTipsViewBusiness == null) {
            return;
        }
        this.hideListView();
        _pageDataTipsViewBusiness.showNull();
    }
    
    private class ItemRecommendFocusCallback implements RecommendTopicAdapter.ItemFocusCallback {
        @Override
        public void onFocus(RecommendTopicEntity entity) {
            onfocusTxtClick(entity);
        }
    }

    /**
     * Copies the entity's flag, which the adapter has already toggled, into focusIdMap; the
     * containsKey checks make repeated calls harmless.
     */
    private void onfocusTxtClick(RecommendTopicEntity entity) {
        String topicId = entity.getId();
        if (entity.isFocus()) {
            if (!focusIdMap.containsKey(topicId))
                focusIdMap.put(topicId, topicId);
        } else {

            if (focusIdMap.containsKey(topicId))
                focusIdMap.remove(topicId);
        }
        SwitchLogger.i("RecommendTopicActivity","foucsIdMap size = " + focusIdMap.size());

    }
}
