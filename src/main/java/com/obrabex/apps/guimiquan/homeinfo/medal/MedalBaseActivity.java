/*
 * Shared screen for medal grids. onCreate sets the layout, builds the grid and adapter, wires the
 * loading/empty/error tips panel and shows the loading state; requestData is left to subclasses.
 * Responses come back through MedalListHttpCallback, which fills the shared medalList, hands it to
 * the adapter and switches between the tips panel and the grid. The error panel's retry action
 * returns to the loading state and calls requestData again.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedalBaseActivity extends BaseActivity {

    protected MedalAdapter medalAdapter;
    protected ScrollGridView scrollGridView;
    
    protected PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    protected List<MedalEntity> medalList = new ArrayList<MedalEntity>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView because it looks up views in this layout.
        // Overrides of initView depend on super setting scrollGridView and medalAdapter.
        setContentView(R.layout.activity_medal);
        
        initView();
        initDataTips();
        showLoadingView();
    }

    protected void initView(){
        scrollGridView = (ScrollGridView) findViewById(R.id.my_medal_gv);
        
        TextView titleTV = (TextView) findViewById(R.id.medal_title_tv);
        titleTV.setText("勋章");
        
        View footView = new View(this);
        scrollGridView.getRefreshableView().addFooterView(footView);
        // The height is set only after the view has been added, because a freshly created View has
        // no layout params before that.
        footView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.medal_item_foot_height);
        
        medalAdapter = new MedalAdapter(this);
        
        scrollGridView.disableHead(false);
        scrollGridView.disableFoot(false);
    }
    
    protected void initDataTips(){
        View pageDataTipsView = this.findViewById(R.id.medal_data_tips_rl);
        // If the tips panel cannot be built, the error is printed and pageDataTipsViewBusiness
        // stays null. The show methods below then leave the panel alone.
        try{
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsView);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                showLoadingView();
                requestData();
            }
        });
    }
    
    protected void showNullView(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showNull();
        }
    }
    
    /**
     * Loading hides the grid with GONE. showErrorView uses INVISIBLE instead, which keeps the
     * grid's space in the layout.
     */
    protected void showLoadingView(){
        if(scrollGridView != null){
            scrollGridView.setVisibility(View.GONE);
        }
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    protected void showErrorView(){
        if(scrollGridView != null){
            scrollGridView.setVisibility(View.INVISIBLE);
        }
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showError();
        }
        Tip.show(this, R.string.network_error_notice);
    }
    
    private void hideTipsAndShowScrollView(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.hide();
            scrollGridView.setVisibility(View.VISIBLE);
        }
    }
    
    protected abstract void requestData();
    
    class MedalListHttpCallback implements NHttpRequestHelper.Callback<List<MedalEntity>>{

        @Override
        public void onSuccess(List<MedalEntity> obj) {
            if(isFinishing()){
                return;
            }
            
            // A null or empty result shows the empty-state panel. The grid stays hidden and
            // medalList is unchanged.
            if(obj == null || obj.isEmpty()){
                showNullView();
            }else{
                hideTipsAndShowScrollView();
                
                // The list is emptied and refilled in place, so an adapter already holding this
                // same list object sees the new data.
                medalList.clear();
                medalList.addAll(obj);
                medalAdapter.refresh(medalList);
            }
        }

        @Override
        public void onError(int errCode, JSONObject errJo) {
            // If medals are already shown, a failed request only raises a toast and keeps the
            // grid. With no data, the error panel and its retry action take over.
            if(medalList != null && medalList.size() > 0){
                Tip.show(MedalBaseActivity.this, R.string.network_error_notice);
            }else{
                showErrorView();
            }
        }

        @Override
        public List<MedalEntity> doParse(JSONObject jo) throws JSONException {
            return MedalEntity.parseMedalListJSON(jo);
        }
        
    }
}
