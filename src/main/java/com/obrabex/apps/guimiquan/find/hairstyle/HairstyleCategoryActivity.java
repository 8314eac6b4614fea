/*
 * Shows a paged grid of hairstyle items for one category that is passed in the launching intent.
 * The first load, pull-to-refresh and load-more all go through the model's category request, each
 * with its own callback. The list callbacks take the last item's id as the cursor for the next
 * page. The first load and refresh replace the shared list, while load-more appends to it. A tips
 * view shows loading, empty and error states, and tapping it in the error state retries the first
 * load. The grid stays hidden until a first load returns at least one item.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleCategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Category key sent with every list request. It is read from the intent extras before any
     * request is made.
     */
    private String cate;
    private String title;
    /**
     * Paging cursor: the id of the last item in the most recent non-empty page from a list
     * request. It stays null until such a page arrives, and getMoreData sends it to ask for the
     * items that come after it.
     */
    private String beforeId;
    private ScrollGridView gridView;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private HairstyleModel model;
    private HairstyleListViewAdapter adapter;
    /**
     * Backing list given to the adapter in setupViews. Callbacks clear and refill this same object
     * rather than assigning a new list, so the adapter built on it is told of changes with
     * notifyDataSetChanged.
     */
    private List<HairstyleItemEntity> dataList = new ArrayList<HairstyleItemEntity>();
    
    private View tipsView;
    private TextView titleTxt;
    private View backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The extras must be read before the title is set and requests are
        // made. The views and model must exist before the listeners and adapter are attached. The
        // first request runs last because its callbacks use the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hairstyle_category);
        getIntentData();
        init();
        setupViews();
        getDataFirstTime();
    }
    
    private void init() {
        initViews();
        model = new HairstyleModel(this);
        setupPageDataTips();
    }

    private void setupViews() {
        titleTxt.setText(title);
        backBtn.setOnClickListener(this);
        
        gridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                getRefreshData();
            }
            
            @Override
            public void onBottomAction() {
                getMoreData();
            }
        });
        
        adapter = new HairstyleListViewAdapter(this, dataList);
        gridView.getRefreshableView().setAdapter(adapter);
    }

    private void setupPageDataTips() {
        try {
            // If this construction throws, the method returns and the field stays null. This is
            // why the helper methods check it for null before use.
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            // The empty listener makes the tips view clickable, so touches on it are consumed.
            tipsView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }
        // An empty first load or refresh shows this text. A failed first load shows the error
        // state, whose action runs the first load again.
        pageDataTipsViewBusiness.setNullTips(getString(R.string.hairstyle_list_null));
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                getDataFirstTime();
            }
        });
    }

    private void getIntentData() {
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        cate = getIntent().getExtras().getString("cate");
        title = getIntent().getExtras().getString("title");
    }
    
    private void initViews() {
        titleTxt = (TextView) this.findViewById(R.id.title_txt);
        backBtn = this.findViewById(R.id.back_btn);
        tipsView = this.findViewById(R.id.tipsView);
        gridView = (ScrollGridView) this.findViewById(R.id.gridView);
        // The grid starts hidden. Only a successful first load with at least one item makes it
        // visible.
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        }
    }
    
    /**
     * Shows the loading state, then requests the first page with a null cursor.
     */
    private void getDataFirstTime() {
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
        
        gridView.onTopAction();
        model.getCategyList(cate, null, new HttpRequestHelper.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {                
                List<HairstyleItemEntity> itemList = (List<HairstyleItemEntity>) obj;
                gridView.onTopActionSuccess(itemList.size());
                // On an empty first page the tips view shows the empty message. The early return
                // leaves the grid hidden and beforeId unchanged.
                if (itemList.size() == 0) {
                    showNullPage();
                    return;
                }
                hidePage();
                gridView.setVisibility(View.VISIBLE);
                // For example, a page with ids "101".."120" sets beforeId to "120", and the next
                // getMoreData asks for the items that come after it.
                beforeId = itemList.get(itemList.size() - 1).getId();
                dataList.clear();
                dataList.addAll(itemList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                gridView.onTopActionFailed();
                pageDataTipsViewBusiness.showError();
                Tip.show(HairstyleCategoryActivity.this, R.string.error_server_connect_txt);
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return model.parseList(jsonObj);
            }
        });
    }
    
    private void showNullPage() {
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    private void hidePage() {
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.hide();
        }
    }
    
    /**
     * Same first-page request as the first load, but without the loading state. The list is
     * replaced even when the result is empty, so an empty refresh clears the grid and shows the
     * empty message.
     */
    private void getRefreshData() {
        gridView.onTopAction();
        model.getCategyList(cate, null, new HttpRequestHelper.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {              
                List<HairstyleItemEntity> itemList = (List<HairstyleItemEntity>) obj;
                if (itemList.size() == 0) {                    
                    showNullPage();
                } else {
                    beforeId = itemList.get(itemList.size() - 1).getId();
                    hidePage();
                }
                gridView.onTopActionSuccess(itemList.size());
                dataList.clear();
                dataList.addAll(itemList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                gridView.onTopActionFailed();
                Tip.show(HairstyleCategoryActivity.this, R.string.error_server_connect_txt);
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return model.parseList(jsonObj);
            }
        });
    }
    
    /**
     * Uses beforeId as the cursor and appends the results, so the items already shown stay in
     * place.
     */
    private void getMoreData() {
        model.getCategyList(cate, beforeId, new HttpRequestHelper.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                List<HairstyleItemEntity> itemList = (List<HairstyleItemEntity>) obj;
                gridView.onBottomActionSuccess(itemList.size());
                // An empty page leaves both the cursor and the list as they were, after the grid
                // has been told how many items arrived.
                if (itemList.size() == 0) {
                    return;
                }
                beforeId = itemList.get(itemList.size() - 1).getId();
                dataList.addAll(itemList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                gridView.onBottomActionFailed();
                Tip.show(HairstyleCategoryActivity.this, R.string.error_server_connect_txt);
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return model.parseList(jsonObj);
            }
        });
    }
}
