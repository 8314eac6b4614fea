/*
 * Builds the header of the discovery screen: it inflates a layout, puts an advert banner at its
 * top, fills a grid of tool entries and wires three fixed shortcut views. Grid entries come from
 * FindLogic.getFindItems, and the same list backs both the adapter and the click handler, so grid
 * positions map directly to FindItem objects. The banner is first drawn from a local DeadList
 * cache, then replaced when dataRefresh gets a fresh AdvertItemEntity through FindModel. Every tap
 * ends in a FindLogic navigation method, after an optional login check for grid items.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.ArrayList;

public class FindHeadView {
    private Activity activity;
    private View view;
    private ViewGroup parent;
    private LoginBusiness loginBusiness;//登录管理
    private GridView toolsGridView;
    private String from;
    private DeadList<AdvertItemEntity> deadList;
    private FindToolListAdapter toolListAdapter;
    private FindLogic logic;
    private BaseItemView<AdvertItemEntity> advertItemView;
    private LinearLayout layout;
    private ArrayList<FindItem> findItems;

    /**
     * Acts only on clicks from the tool grid. The position is checked against findItems because
     * the adapter renders that same list, so an out-of-range position is dropped instead of
     * throwing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                case R.id.gvDiscoveryBottom:
                    if (findItems == null || position >= findItems.size()) {
                        return;
                    }
                    FindItem item = findItems.get(position);
                    onToolsItemClick(item);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the three shortcut views registered in initHotPlate. Each id is sent to one
     * FindLogic navigation call, and any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //评论排行
                case R.id.vCommentRank:
                    logic.gotoPostRankingActivity();
                    break;
                case R.id.vNearCoffee:
                    logic.goToGmsNearActivity();
                    break;
                case R.id.vListMid:
                    logic.goToTopicClassificationActivity();

                default:
                    break;
            }
        }
    };

    /**
     * The order matters here: initView builds the views first, then the cache is created, then
     * showCache reads it. The `from` value is the fragment's simple class name and is passed on to
     * the banner view.
     */
    public FindHeadView(Fragment fragment, ViewGroup fatherView) {
        this.activity = fragment.getActivity();
        this.parent = fatherView;
        this.from = fragment.getClass().getSimpleName();
        logic = new FindLogic(activity);
        loginBusiness = LoginBusiness.getInstance();
        initView();
        deadList = new DeadList<AdvertItemEntity>(activity, getClass().getName(), 100, null);
        showCache();
    }

    private void initView() {
        view = LayoutInflater.from(activity).inflate(R.layout.find_head, parent, false);
        layout = (LinearLayout) view.findViewById(R.id.vHeadLayout);
        initBanner();
        initToolsGridView();
        initHotPlate();
    }

    /**
     * The banner view is created only once. It is inserted at index 0 of vHeadLayout, so it sits
     * above the children declared in the layout.
     */
    private void initBanner() {
        if (this.advertItemView == null) {
            this.advertItemView = new AdvertItemView(activity,from,parent);
        }
        layout.addView(this.advertItemView.getView(), 0);
    }

    private void initToolsGridView() {
        findItems = logic.getFindItems(activity);
        toolListAdapter = new FindToolListAdapter(activity, findItems);
        toolsGridView = (GridView) view.findViewById(R.id.gvDiscoveryBottom);
        toolsGridView.setAdapter(toolListAdapter);
        toolsGridView.setOnItemClickListener(itemClickListener);
    }

    private void initHotPlate() {
        view.findViewById(R.id.vNearCoffee).setOnClickListener(clickListener);
        view.findViewById(R.id.vCommentRank).setOnClickListener(clickListener);
        view.findViewById(R.id.vListMid).setOnClickListener(clickListener);
    }

    public View getView() {
        return view;
    }

    /**
     * Only the first cached entry is used. If the cache is empty, the banner stays as initView
     * left it until dataRefresh succeeds.
     */
    public void showCache() {
        if (deadList != null && deadList.size() > 0) {
            AdvertItemEntity entity = deadList.getList().get(0);
            updateBanner(entity);
        }
    }

    /**
     * Both callbacks can arrive after the host activity has started finishing, so each one checks
     * this before touching views. On error the cached banner stays on screen and only a connection
     * tip is shown.
     */
    public void dataRefresh() {
        FindModel.requestBanner(activity, new FindModel.Callback() {
            @Override
            public void onSuccess(AdvertItemEntity entity) {
                if (activity == null||activity.isFinishing()) {
                    return;
                }
                dataRefreshSuccess(entity);
            }

            @Override
            public void onError() {
                if (activity == null||activity.isFinishing()) {
                    return;
                }
                GmsDataMaker.showConnectedErrorTip(activity);
            }
        });
    }

    /**
     * Clearing before adding keeps exactly one entry in the cache, and that entry is the one
     * showCache reads the next time this header is built.
     */
    private void dataRefreshSuccess(AdvertItemEntity entity) {
        deadList.clear();
        deadList.add(entity);
        updateBanner(entity);
    }

    /**
     * When there is no entity or it has no adverts, the banner is closed and hidden. The cast
     * depends on advertItemView being the AdvertItemView made in initBanner, whose view is an
     * AdvertView. When adverts are present, the view is set up and made visible again, which
     * undoes any earlier hide.
     */
    private void updateBanner(AdvertItemEntity entity) {
        if (null == entity || entity.getAdvertEntities().size() <= 0) {
            final AdvertView advertView = (AdvertView) ((AdvertItemView) advertItemView).getView();
            advertView.close();
            advertView.setVisibility(View.GONE);
            return;
        }
        advertItemView.setupView(entity);
        advertItemView.getView().setVisibility(View.VISIBLE);
    }

    /**
     * Every grid tap is counted under the item's id. Items with login == 1 open the login dialog
     * and stop when the user is not logged on; any other login value skips that check.
     */
    private void onToolsItemClick(FindItem item) {
        //统计点击各个子项的次数
        MtaNewCfg.count(activity, "v240_find_item_click", item.getId());
        //1需要登陆 0不需要登陆
        if (item.getLogin() == 1) {
            // The LoginBusiness instance is fetched again if the field has been cleared, so the
            // login check never runs on a null reference.
            if (loginBusiness == null) {
                loginBusiness = LoginBusiness.getInstance();
            }
            if (!loginBusiness.isLogon()) {
                GmqLoginDialog.show(activity, null);
                return;
            }
        }
        // The id must be non-null because equals is called on it. For example, id "1004" opens the
        // period index, while an id matching no constant, such as "2001", is passed with its link
        // to goToLinkFactory.
        String id = item.getId();
        if(id.equals(FindItem.ID_POST_DIGEST)){
            logic.goToTopicDigestActivity();
        }else if(id.equals(FindItem.ID_TOPIC_LIST)){
            logic.goToTopicListActivity();
        }else if(id.equals(FindItem.ID_PERIOD)){
            logic.goToPeriodIndexActivity();
        }else if(id.equals(FindItem.ID_READ_3_MIN)){
            logic.goToHeartActivity();
        }else if(id.equals(FindItem.ID_HAIR_STYLE)){
            logic.goToHairstyleSetActivity();
        }else if(id.equals(FindItem.ID_APP_WALL)){
            logic.goToAppWallActivity();
        }else if(id.equals(FindItem.ID_ACTIVITY_CENTER)){
            logic.goToActivityCenter();
        }else if(id.equals(FindItem.ID_SHOP_CHANNEL)){
            logic.goToShopChannelActivityV2();
        }else if(id.equals(FindItem.ID_GROUP_HOT)){
            logic.goToGroupHotActivity();
        }else if(id.equals(FindItem.ID_PRE_GANCY)){
            logic.goToPregancyHelperActivity();
        }else if(id.equals(FindItem.ID_FAMILY_LINED_PACKET)){
            logic.preGoToFenHongBaoEntrance();
        }else {
            logic.goToLinkFactory(item.getLink(), item.getId());
        }
    }

}
