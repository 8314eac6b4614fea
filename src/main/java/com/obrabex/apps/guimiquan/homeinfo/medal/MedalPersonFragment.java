/*
 * Shows the medals of another user, whose id is read from the fragment arguments under "userId".
 * The request sends that id, and the callback has MedalLogic mark the returned medals as owned
 * before the base handling copies them into the grid. It then writes the count into the header,
 * where only the all-medals label is kept. Tapping a medal records an analytics event and opens
 * MedalDetailActivity with the entity.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.List;

public class MedalPersonFragment extends MedalBaseFragment {

    public static final String INTENT_KEY_USERID = "userId";

    private final String MEDAL_PERSON_URL = "/mobi/v6/medal/user_list.json";

    private String userId;

    private TextView allMedalsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_mine_medal_headview, null);
        scrollGridView.getRefreshableView().addHeaderView(headView);

        // The header layout is shared with the own-medal list. Its personal row is hidden here.
        headView.findViewById(R.id.home_info_medal_head_my_medal_layout).setVisibility(View.GONE);;
        allMedalsTextView = (TextView) headView.findViewById(R.id.home_info_medal_head_all_medal_text);
        allMedalsTextView.setText("她获得的勋章");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run before the base call, which may request at once if the tab is visible, and the
        // request needs userId.
        getIntentData();
        super.onActivityCreated(savedInstanceState);

        scrollGridView.getRefreshableView().setOnItemClickListener(
                new OnMedalItemClickListener());
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if(null != bundle) {
            // Without arguments userId stays null and is put into the params as it is.
            userId = bundle.getString(INTENT_KEY_USERID);
        }
    }

    @Override
    protected void initDataTips(View view) {
        super.initDataTips(view);
        pageDataTipsViewBusiness.setNullTips("她还没有获得任何勋章哦~");
    }

    @Override
    protected void requestData() {
        // Unlike the own-medal list, there is no login check, so the request is sent whatever the
        // login state.
        NHttpRequestHelper<List<MedalEntity>> req =
                new NHttpRequestHelper<List<MedalEntity>>(getActivity(), new MedalPersonHttpCallback());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        req.startGetting(MEDAL_PERSON_URL, params);
    }

    private class MedalPersonHttpCallback extends MedalListHttpCallback {
        @Override
        public void onSuccess(List<MedalEntity> response) {
            // Runs before the base handling, so entities are updated before they reach medalList
            // and the adapter.
            MedalLogic.setMedalsOwned(response);
            super.onSuccess(response);
            // Updated after empty responses too, showing the size of whatever list medalList still
            // holds.
            allMedalsTextView.setText("她获得的勋章（" + medalList.size() + "）");
        }
    }

    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
            if(getActivity() != null) {
                int NUM_COLUMN = getActivity().getResources().getInteger(R.integer.medal_grid_num_columns);
                if(idx == NUM_COLUMN - 1 || idx > medalAdapter.getCount() + NUM_COLUMN) {
                    return;
                }
            }
            // Counted before the tag check, so taps on views without a MedalView tag are counted
            // as well.
            MtaNewCfg.count(getActivity(), "v180_homepage_tab", "medal");
            MedalView medalView = (MedalView) view.getTag();
            if (medalView != null) {
                gotoMedalPersonDetailActivity(medalView.getMedalEntity());
            }
        }
    }

    private void gotoMedalPersonDetailActivity(MedalEntity medalEntity) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MedalDetailActivity.class);
        // "from" is 1 and the entity goes under "data" for MedalDetailActivity to read.
        intent.putExtra("from", 1);
        intent.putExtra("data", medalEntity);
        getActivity().startActivity(intent);
    }

}
