/*
 * Runs the hairstyle home screen: a grid of hot styles, a header of hair-length and face-shape
 * buttons that open category pages, and an optional footer of recommended topics. Each load has
 * two steps: getHotStyle puts its result in tempList, then getRecommendTopic runs, and only when
 * that also succeeds is tempList copied into the adapter's dataList. The isFirstTime flag carried
 * through the chain selects the first-load path (PageDataTipsViewBusiness loading and error view)
 * or the pull-to-refresh path (grid top action). Topic animations follow the activity lifecycle,
 * and the test screen opens automatically on the first visit only.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicAnimController;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleSetActivity extends BaseActivity implements View.OnClickListener {

    private HairstyleRecommendTopicView recommendTopicView;
    private ScrollGridView hotGridView;
    private HairstyleModel model;
    private HairstyleListViewAdapter adapter;
    private List<HairstyleItemEntity> dataList = new ArrayList<HairstyleItemEntity>();
    /**
     * Holds the latest hot-style response until the topic request finishes; if that request fails,
     * dataList and the grid stay as they were.
     */
    private List<HairstyleItemEntity> tempList = new ArrayList<HairstyleItemEntity>();
    private View header;

    private View nullView;
    private View tipsView;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hairstyle_set);
        // init creates the model and adapter that getDataFirstTime and its success path use, so it
        // must run first.
        init();
        getDataFirstTime();
        jumpToTestIfNeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same argument 2 is passed to the controller in onStart, onPause and onDestroy.
        FindToolsTopicAnimController.destroy(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FindToolsTopicAnimController.startAllAnim(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FindToolsTopicAnimController.pauseAllAnims(2);
    }

    private void init() {
        // initViews must run first: setupPageDataTips needs tipsView, and setupViews needs header
        // and hotGridView.
        this.initViews();
        this.setupPageDataTips();
        this.model = new HairstyleModel(this);
        this.setupViews();
    }

    private void jumpToTestIfNeed() {
    	SharedPerferencesUtils perferencesUtils = SharedPerferencesUtils.initPerferencesUtils(this);
    	if(perferencesUtils.isFirstEnterHairstyle()) {
    		// The flag is written before launching, so the test screen opens only on the first
    		// entry.
    		perferencesUtils.setIsFirstEnterHairstyle();
    		jumpToTest();
    	}
    }

    private void setupPageDataTips() {
        try {
            // If anything here throws, the exception is only printed and pageDataTipsViewBusiness
            // may stay null, which is why the loading and hide calls check it.
            this.pageDataTipsViewBusiness = new PageDataTipsViewBusiness(this.tipsView);
            this.pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            this.pageDataTipsViewBusiness.setErrorTips(
                    this.getString(R.string.connect_to_network_error)
            );
            // The retry action reruns the whole first-load sequence.
            this.pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    HairstyleSetActivity.this.getDataFirstTime();
                }
            });
            // An empty listener makes tipsView clickable, so taps on it are consumed instead of
            // reaching views behind it.
            this.tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TextView titleTxt = (TextView) this.findViewById(R.id.title);
        titleTxt.setText(R.string.hairstyle_set_title);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.test).setOnClickListener(this);
        this.hotGridView = (ScrollGridView) this.findViewById(R.id.hot_grid_view);
        this.tipsView = findViewById(R.id.hairstyle_set_tips);
        // Inflated without a parent; setupViews attaches it to the grid as a header.
        header = this.getLayoutInflater().inflate(R.layout.hairstyle_set_header, null);

        header.findViewById(R.id.long_hair).setOnClickListener(this);
        header.findViewById(R.id.middle_hair).setOnClickListener(this);
        header.findViewById(R.id.short_hair).setOnClickListener(this);
        header.findViewById(R.id.round_face).setOnClickListener(this);
        header.findViewById(R.id.square_face).setOnClickListener(this);
        header.findViewById(R.id.beak_face).setOnClickListener(this);
        header.findViewById(R.id.long_face).setOnClickListener(this);
        header.findViewById(R.id.melon_seed_face).setOnClickListener(this);

        header.findViewById(R.id.search).setOnClickListener(this);
        // The empty-data tip sits inside the header, so it shows above the grid's items.
        nullView = header.findViewById(R.id.null_tip);
    }

    private void getDataFirstTime() {
    	 // Shows the loading state; it ends in getDataFirstTimeSuccess or in an error state
    	 // offering the retry action.
    	 if(pageDataTipsViewBusiness != null){
    		 pageDataTipsViewBusiness.showLoading();
    	 }

        this.model.getHotStyle(new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object data) {
                // Parsed list kept aside; chaining with true makes the topic step finish through
                // getDataFirstTimeSuccess.
                HairstyleSetActivity.this.tempList = (List<HairstyleItemEntity>) data;
                HairstyleSetActivity.this.getRecommendTopic(true);
            }

            @Override
            public void onError(int errorId) {
            	pageDataTipsViewBusiness.showError();
                Tip.show(HairstyleSetActivity.this, R.string.connect_to_network_error);
            }

            @Override
            public Object doParse(JSONObject object) throws JSONException {
                return HairstyleSetActivity.this.model.parseList(object);
            }
        });
    }

    private void getDataFirstTimeSuccess() {
        hotGridView.setVisibility(View.VISIBLE);

        if(pageDataTipsViewBusiness != null){
        	pageDataTipsViewBusiness.hide();
        }

        // On an empty first load only the null tip is shown and dataList is left as it was.
        if (tempList.size() != 0) {
            dataList.clear();
            dataList.addAll(tempList);
            adapter.notifyDataSetChanged();
        } else {
            nullView.setVisibility(View.VISIBLE);
        }
    }

    private void getRefreshData() {
        // Puts the grid in its top-refresh state; every failure path below ends it with
        // onTopActionFailed.
        hotGridView.onTopAction();
        this.model.getHotStyle(new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                HairstyleSetActivity.this.tempList = (List<HairstyleItemEntity>) data;
                HairstyleSetActivity.this.getRecommendTopic(false);
            }

            @Override
            public void onError(int errorId) {
                hotGridView.onTopActionFailed();
                Tip.show(HairstyleSetActivity.this, R.string.connect_to_network_error);
            }

            @Override
            public Object doParse(JSONObject object) throws JSONException {
                return HairstyleSetActivity.this.model.parseList(object);
            }
        });
    }

    private void getRefreshDataSuccess() {
        // The item count is passed to the grid to end the refresh. An empty result shows the null
        // tip and hides the footer, a non-empty one hides the tip and marks no more pages.
        hotGridView.onTopActionSuccess(this.tempList.size());
        if (tempList.size() != 0) {
            nullView.setVisibility(View.GONE);
            hotGridView.onBottomActionSuccess(0);
        } else {
            nullView.setVisibility(View.VISIBLE);
            hotGridView.setInVisibleFootView();
        }
        // Unlike the first load, the list is replaced even when empty, which clears the grid.
        dataList.clear();
        dataList.addAll(tempList);
        adapter.notifyDataSetChanged();
    }

    private void getRecommendTopic(final boolean isFirstTime){
        model.getRecommendTopic(new HairstyleModel.TopicCallback() {
            @Override
            public void onSuccess(List<FindToolsTopicItemEntity> itemList) {
                getRecommendTopicSuccess(isFirstTime, itemList);
            }

            @Override
            public void onError() {
                // A first-load failure shows the full-page error with retry; a refresh failure
                // only ends the pull-down.
                if(isFirstTime){
                	pageDataTipsViewBusiness.showError();
                }else{
                	hotGridView.onTopActionFailed();
                }
                
                Tip.show(HairstyleSetActivity.this, R.string.connect_to_network_error);
            }
        });
    }

    private void getRecommendTopicSuccess(boolean isFirstTime, List<FindToolsTopicItemEntity> itemList) {
        // The hot-style list is published before the footer topics are updated.
        if(isFirstTime){
            getDataFirstTimeSuccess();
        }else{
            getRefreshDataSuccess();
        }

        if(itemList.size() > 0){
            showRecommendTopicView(itemList);
        }else{
            hideRecommendTopicView();
        }
    }

    private void showRecommendTopicView(List<FindToolsTopicItemEntity> itemList) {
        // The footer view is created and added once; later loads only refresh its contents.
        if(null == recommendTopicView){
            recommendTopicView = new HairstyleRecommendTopicView(this, hotGridView);
            hotGridView.getRefreshableView().addFooterView(recommendTopicView.getView());
        }

        recommendTopicView.refresh(itemList);
    }

    private void hideRecommendTopicView(){
        if(null != recommendTopicView){
            hotGridView.getRefreshableView().removeFooterView(recommendTopicView.getView());
            // Dropping the reference makes the next non-empty result build and add a new footer
            // view.
            recommendTopicView = null;
        }
    }

    private void setupViews() {
        // Registered before the adapter is set, on the same refreshable view.
        this.hotGridView.getRefreshableView().addHeaderView(this.header);
        this.hotGridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                HairstyleSetActivity.this.getRefreshData();
            }

            // Left empty: this screen loads no further pages.
            @Override
            public void onBottomAction() {

            }
        });
        this.adapter = new HairstyleListViewAdapter(this, this.dataList);
        this.hotGridView.getRefreshableView().setAdapter(this.adapter);
        // Puts the grid in a no-more-pages state with no footer from the start.
        this.hotGridView.onBottomActionSuccess(0);
        this.hotGridView.setNoFoot();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.search:
                this.jumpToSearch();
                break;
            // Each header button passes its fixed category code and display title to
            // jumpToCategory.
            case R.id.short_hair:
                this.jumpToCategory("1010", "短发");
                break;
            case R.id.middle_hair:
                this.jumpToCategory("1009", "中发");
                break;
            case R.id.long_hair:
                this.jumpToCategory("1008", "长发");
                break;
            case R.id.round_face:
                this.jumpToCategory("1011", "圆脸");
                break;
            case R.id.square_face:
                this.jumpToCategory("1012", "方脸");
                break;
            case R.id.beak_face:
                this.jumpToCategory("1013", "鹅脸");
                break;
            case R.id.long_face:
                this.jumpToCategory("1014", "长脸");
                break;
            case R.id.melon_seed_face:
                this.jumpToCategory("1015", "瓜子脸");
                break;
            case R.id.test:
            	this.jumpToTest();
            	break;
            default:
                break;
        }
    }

    private void jumpToCategory(String cate, String title) {
    	// Logs a click event tagged with the category code, then opens the category screen with
    	// the code and title as the "cate" and "title" extras.
    	MtaNewCfg.count(this, "v220_faxing_label_click", cate);
        Intent intent = new Intent(this, HairstyleCategoryActivity.class);
        intent.putExtra("cate", cate);
        intent.putExtra("title", title);
        this.startActivity(intent);
    }

    private void jumpToSearch() {
        Intent intent = new Intent(this, HairstyleSearchActivity.class);
        this.startActivity(intent);
    }
    
    private void jumpToTest() {
    	Intent intent = new Intent(this, HairstyleTestActivity.class);
        this.startActivity(intent);
    }
}
