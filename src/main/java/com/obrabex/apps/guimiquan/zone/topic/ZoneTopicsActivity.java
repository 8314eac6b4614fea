/*
 * Shows one user's list of topic entries, with the user's id and name read from the intent extras
 * and the name used as the screen title. onCreate reads the extras, builds the views and the
 * adapter, hands them to a ZoneTopicLogic and asks it for a first refresh. Several list and tips
 * events are forwarded to that logic: reaching the bottom of the list loads more, the error tip's
 * action refreshes again, and a tapped item is passed on. Two quick taps on the title scroll the
 * list back to the top.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class ZoneTopicsActivity extends BaseActivity {

    private ScrollListView listView;
    private ZoneTopicAdapter adapter;
    private ImageButton backBtn;
    private TextView titleTxt;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Created with the field so that it exists before initView and initLogic run; the adapter and
     * the logic both receive this same instance.
     */
    private ZoneTopicEntity zoneTopicEntity = new ZoneTopicEntity();
    private ZoneTopicLogic zoneTopiclogic;
    private String userId;
    private String userName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_topic);
        initIntent();
        initView();
        // Must come after initIntent and initView, because the logic's constructor takes userId,
        // adapter, listView and pageDataTipsViewBusiness, which are null until those two methods
        // have run.
        initLogic();
        zoneTopiclogic.refreshData(true);
    }
    
    private void initIntent() {
        // The starting intent must carry extras; if it has none, getExtras returns null and the
        // next line throws.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("bundle_key_user_id");
        userName = bundle.getString("bundle_key_user_name");
    }
    
    private void initLogic() {
        zoneTopiclogic = new ZoneTopicLogic(ZoneTopicsActivity.this, zoneTopicEntity, userId, adapter, listView, pageDataTipsViewBusiness);
    }
    
    private void initView() {
        OnViewClickListener listener = new OnViewClickListener();
        backBtn = (ImageButton)findViewById(R.id.ac_back_btn);
        titleTxt = (TextView) findViewById(R.id.ac_title_txt);
        backBtn.setOnClickListener(listener);
        titleTxt.setOnClickListener(listener);
        titleTxt.setText(userName);
        listView = (ScrollListView) findViewById(R.id.list_view);
        initPageDataTips(findViewById(R.id.page_data_tips_ll));
        initListView();
    }

    private void initPageDataTips(View view) {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack(){
                @Override
                public void onAction() {
                    // zoneTopiclogic is read when the callback fires, not when it is registered,
                    // so this works although the logic is created only after initView returns.
                    zoneTopiclogic.refreshData(true);
                }});
            pageDataTipsViewBusiness.setNullTips("这里空荡荡~她还没有关注任何圈子");
        } catch (Exception e) {
            e.printStackTrace();
            // finish only schedules the close, so onCreate still goes on to set up the list and
            // the logic after this.
            finish();
        }
    }
    
    private void initListView() {
        // Built here rather than in initLogic, because the same adapter must be set on the list
        // view below and also passed to the logic afterwards.
        adapter =  new ZoneTopicAdapter(this, zoneTopicEntity);
        listView.disableHead(false);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                zoneTopiclogic.onItemClick(adapter.getItem(position));
            }});
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){
            @Override
            public void onBottomAction() {
                zoneTopiclogic.getMoreData();
            }

            @Override
            public void onTopAction() {

            }});
        listView.getRefreshableView().setAdapter(adapter);
    }
    
    private void moveToTop() {
        GmqUtil.listviewScrollToTop(listView.getRefreshableView());
    }
    
    private class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.ac_back_btn:
                finish();
                break;
            case R.id.ac_title_txt:
                doubleTitleClick();
                break;
            default:
                break;
            }
        }
        
        private long lastTitleClickTime;
        /**
         * Both fields live in the one listener created in initView, so they persist between
         * clicks. Example: a tap at t=1000 (last=0) gives count 1; a tap at t=1300 is 300 ms
         * later, gives count 2 and scrolls; a third tap at t=1600 also gives 2 and scrolls again.
         */
        private long titleClickCount;
        // two title clicks within 500 ms scroll the list back to the top
        private void doubleTitleClick(){
            long time = System.currentTimeMillis();
            if(time - lastTitleClickTime > 500){
                titleClickCount= 1;
            }else{
                titleClickCount = 2;
            }
            lastTitleClickTime = time;
            if(titleClickCount == 2){
                moveToTop();
            }
        }
    }
}
