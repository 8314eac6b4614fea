/*
 * Lists the logged-in user's medals under a header that shows how many are owned and how many
 * exist in total. requestData shows the error view when nobody is logged in; otherwise it sends
 * the account's auth and pauth to the list endpoint. Its callback reuses the base handling and
 * then recounts the header. Tapping a medal records an analytics event by its status and passes
 * the medal to MedalLogic.clickMineMedal. Tapping the header's own-medals row opens
 * MyMedalActivity through the host activity.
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
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.List;

public class MedalMineFragment extends MedalBaseFragment implements View.OnClickListener {

    private final String MEDAL_MINE_URL = "/mobi/v6/medal/list.json";

    public static final int REQUEST_CODE_REWARD = 6168;
    public static final int REQUST_CODE_TO_MY_MEDAL = 1554;

    private TextView myMedalsTextView;
    private TextView allMedalsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call inflates the layout and sets scrollGridView, so the header can be added
        // here, before onActivityCreated sets the adapter.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_mine_medal_headview, null);
        scrollGridView.getRefreshableView().addHeaderView(headView);

        myMedalsTextView = (TextView) headView.findViewById(R.id.home_info_medal_head_my_medal_text);
        allMedalsTextView = (TextView) headView.findViewById(R.id.home_info_medal_head_all_medal_text);

        headView.findViewById(R.id.home_info_medal_head_my_medal_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        scrollGridView.getRefreshableView().setOnItemClickListener (
                new OnMedalItemClickListener());
    }

    @Override
    protected void initDataTips(View view) {
        super.initDataTips(view);
        pageDataTipsViewBusiness.setNullTips("勋章即将推出，敬请期待哟");
    }

    @Override
    protected void requestData() {
        // When getActivity is null, this check is skipped, and the request is built but never
        // started.
        if(getActivity() != null && ! new LoginBusiness(getActivity()).isLogon()){
            showErrorView();
            return;
        }
        NHttpRequestHelper<List<MedalEntity>> req =
                new NHttpRequestHelper<List<MedalEntity>>(getActivity(), new MedalMineHttpCallback());
        HashMap<String, String> params = new HashMap<String, String>();
        if(getActivity() != null) {
            Account account = new LoginBusiness(getActivity()).getAccount();
            if(account != null) {
                // Without an account, the request is still sent, just with no auth parameters.
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
            }
            req.startGetting(MEDAL_MINE_URL, params);
        }
    }

    private class MedalMineHttpCallback extends MedalListHttpCallback {
        @Override
        public void onSuccess(List<MedalEntity> response) {
            super.onSuccess(response);
            // Counts entries in medalList, not in the response, whose status is 1. For example, 5
            // medals with 2 at status 1 give 2 and 5. After an empty response, the counts show the
            // previous list, or 0 and 0 on a first load.
            int cntMyMedal = 0;
            for (MedalEntity medalEntity : medalList) {
                if (medalEntity.getStatus() == 1) {
                    cntMyMedal++;
                }
            }
            myMedalsTextView.setText("我的勋章（" + cntMyMedal + "）");
            allMedalsTextView.setText("所有勋章（" + medalList.size() + "）");
        }
    }

    private class OnMedalItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
            if(getActivity() != null) {
                int NUM_COLUMN = getActivity().getResources().getInteger(R.integer.medal_grid_num_columns);
                // Positions include the header. For example, with 3 columns and 10 adapter items,
                // position 2 and any position above 13 return with no action.
                if(idx == NUM_COLUMN - 1 || idx > medalAdapter.getCount() + NUM_COLUMN) {
                    return;
                }
            }
            // Items without a MedalView tag are ignored, so no analytics is counted for them.
            MedalView medalView = (MedalView) view.getTag();
            if (medalView != null) {
                reportItemMta(medalView.getMedalEntity().getStatus());
                MedalLogic.clickMineMedal(getActivity(), medalView);
            }
        }
    }

    private void reportItemMta(int status) {
        // Only STATUS_GET counts as owned. Any other status is reported as not owned.
        if (status == MedalEntity.STATUS_GET) {
            MtaNewCfg.count(getActivity(), "v180_pro_tab", "medal-own");
        } else {
            MtaNewCfg.count(getActivity(), "v180_pro_tab", "medal-no");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_info_medal_head_my_medal_layout:
                Intent intent = new Intent(getActivity(), MyMedalActivity.class);
                // Started through the activity, so the result with this request code goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, REQUST_CODE_TO_MY_MEDAL);
                break;

            default:
                break;
        }
    }

}
