/*
 * Shows the medal list of the user whose id arrives in the launching intent. onCreate reads the
 * "userId" extra first and then sends a GET request for that user's medals. The callback passes
 * the returned list to MedalLogic.setMedalsOwned, lets the base callback handle it, and then
 * writes the count from medalList into the header text. Tapping a grid cell that is not skipped
 * logs a statistics event and opens MedalDetailActivity with that cell's medal entity.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalDetailActivity;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalLogic;

import java.util.HashMap;
import java.util.List;

/**
 * 用户勋章列表页面
 */
public class MedalPersonActivity extends MedalBaseActivity {
    /**
     * Taken from the "userId" extra and sent unchanged as the request parameter; it is null when
     * the extra is absent.
     */
    private String userId;
    private TextView allMedalsTextView;
    private final String MEDAL_PERSON_URL = "/mobi/v6/medal/user_list.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before requestData so that the request carries the user id instead of null.
        getIntentData();
        requestData();
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.titlebar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.titlebar_layout) {
                    finish();
                }
            }
        });
        // Inflated without a parent and added as the grid header; it holds the count text that is
        // filled only after a successful load.
        View view = LayoutInflater.from(this).inflate(R.layout.person_medal_title_item, null);
        scrollGridView.getRefreshableView().addHeaderView(view);
        allMedalsTextView = (TextView)view.findViewById(R.id.all_medals_textview);
        scrollGridView.getRefreshableView().setOnItemClickListener(new OnMedalItemClickListener());
        scrollGridView.getRefreshableView().setAdapter(medalAdapter);
    }

    private void getIntentData(){
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void initDataTips() {
        super.initDataTips();
        // Sets the text shown when the loaded list is empty.
        pageDataTipsViewBusiness.setNullTips("\u5979\u8fd8\u6ca1\u6709\u83b7\u5f97\u4efb\u4f55\u52cb\u7ae0\u54e6~");
    }

    @Override
    protected void requestData() {
        NHttpRequestHelper helper = new NHttpRequestHelper(this, new MedalPersonHttpCallback());
        HashMap<String,String> inputvar = new HashMap<>();
        inputvar.put("userId",userId);
        helper.startGetting(MEDAL_PERSON_URL, inputvar);
    }

    private void gotoMedalPersonDetailActivity(MedalEntity medalEntity) {
        Intent intent = new Intent();
        intent.setClass(this,MedalDetailActivity.class);
        // The entity goes into the intent as an extra, so MedalEntity must be Serializable or
        // Parcelable.
        intent.putExtra("from", 1);
        intent.putExtra("data",medalEntity);
        startActivity(intent);
    }

    private class MedalPersonHttpCallback extends MedalBaseActivity.MedalListHttpCallback {
        @Override
        public void onSuccess(List<MedalEntity> newData) {
            // The count below is read from medalList only after the base callback has handled the
            // new data.
            MedalLogic.setMedalsOwned(newData);
            super.onSuccess(newData);
            allMedalsTextView.setText("\u5979\u83b7\u5f97\u7684\u52cb\u7ae0\uff08"+ medalList.size() +"\uff09");
        }
    }

    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The column count comes from resources, so the skipped positions change with it: with
            // 3 columns, position 2 is ignored, and with 10 medals any position above 13 is
            // ignored as well.
            int columnNum = MedalPersonActivity.this.getResources().getInteger(R.integer.medal_list_column_number);
            // 忽略头部及超出列表范围的位置
            if (position == columnNum - 1) {
                return;
            }
            if (position > medalAdapter.getCount() + columnNum) {
                return;
            }
            // 点击勋章统计
            MtaNewCfg.count(MedalPersonActivity.this, "v180_homepage_tab", "medal");
            // The tap is dropped when the cell's tag is null.
            MedalView medalView = (MedalView) view.getTag();
            if(medalView!=null){
                gotoMedalPersonDetailActivity(medalView.getMedalEntity());
            }

        }
    }

}
