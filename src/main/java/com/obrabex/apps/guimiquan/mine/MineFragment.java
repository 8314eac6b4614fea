/*
 * Shows the signed-in user's profile header and a menu of rows that open other screens. onCreate
 * builds the logic helper and the preference wrapper, and onCreateView inflates the layout, builds
 * the head view and wires every click listener. Each onResume records the account uid, shows
 * whatever the model already holds, and, when logged in, syncs from the network to redraw the
 * header and possibly show a one-time level-up dialog. The model comes from
 * MineInfoModel.instance() on first use and is closed in onDestroyView. Tapping sign either opens
 * the sign achievement screen directly or sends a sign request and updates the header from its
 * result.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLevelDialog;
import com.obrabex.apps.guimiquan.mine.achievement.LoveAchievementActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionActivity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechMainActivity;
import com.obrabex.apps.guimiquan.mine.myTopicList.MyTopicActivity;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.shop.ShopIndexActivity;
import com.obrabex.apps.guimiquan.shop.myshop.MyShopActivity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = "MineFragment";
    /**
     * Null until initModel runs on the first resume; after that the same reference is reused by
     * display, sign, edit, zone and shop handlers.
     */
    private MineInfoModel _mineInfoModel;
    private MineIndexHeadView mineIndexHeadView = null;
    private MineIndexLogic logic;
    /**
     * Last uid seen on resume; starts empty and is overwritten whenever the current account's uid
     * differs.
     */
    private String saveUserId = "";

    /**
     * Shop row and its divider start hidden in initView and are shown only by initShopLayout when
     * the model reports a seller.
     */
    private TextView shopTextView;// 跳转至商城
    private ImageView shopDividerImageView;
    /**
     * Stores the highest love-achievement level already announced, so the upgrade dialog shows
     * once per level.
     */
    private SharedPerferencesUtils sharedPerferencesUtils;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built with the host activity and performs the H5 jumps, the sign request
        // and the parsing of its reply.
        logic = new MineIndexLogic(getActivity());
        sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_mine_index, container, false);
        // Must be created before initView, because initListener asks this head view for its update
        // button.
        mineIndexHeadView = new MineIndexHeadView(getActivity(), view);
        initView(view);

        return view;
    }
    

    @Override
    public void onResume() {
        super.onResume();
        SwitchLogger.d(TAG, "MineFragment....onresume");
        
        // Runs on every resume, so a change of account between visits updates the stored uid.
        saveUserId();// 储存本用户的ID

        getAndDisplayInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model can still be null if the view is destroyed before any resume has run
        // initModel.
        if (null != _mineInfoModel) {
            _mineInfoModel.close();
        }
    }
    
    private void initView(View view) {
        view.findViewById(R.id.mine_item_txt_group).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_my_zone).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_post).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_collection).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_topic).setOnClickListener(this);
        shopTextView = (TextView) view.findViewById(R.id.mine_item_txt_shop);
        // Hidden until model data decides, so a non-seller never sees the shop row briefly.
        shopTextView.setVisibility(View.GONE);
        shopTextView.setOnClickListener(this);
        shopDividerImageView = (ImageView) view.findViewById(R.id.mine_item_imgv_divider_shop);
        shopDividerImageView.setVisibility(View.GONE);
        view.findViewById(R.id.mine_item_txt_shopping).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_standard).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_item_txt_appwall).setOnClickListener(this);
        
        initListener(view);
    }
    
    private void saveUserId() {
        String userId = new LoginBusiness(getActivity()).getAccount().getUid();
        // Assigns only on a change; an equal uid leaves the field untouched.
        if(!userId.equals(saveUserId)){
            saveUserId = userId;
        }
    }

    private void getAndDisplayInfo() {

        initModel();
        // Cached data is drawn at once so the header is not blank while the network sync is
        // pending.
        if (_mineInfoModel.hasData()) {
            disPlayInfo();
        }

        LoginBusiness loginBusiness = new LoginBusiness(getActivity());
        // Only a logged-in session syncs; otherwise the page shows only what the model already
        // had.
        if (loginBusiness.isLogon()) {
            _mineInfoModel.syncInfoFromNetwork(new MineInfoModel.Callback() {
                @Override
                public void onError() {
                    // On error nothing is redrawn, so the cached data shown earlier stays on
                    // screen.
                    if (null != getActivity() && getActivity().isFinishing()) {
                        return;
                    }
                }

                @Override
                public void onComplete() {
                    // The callback can arrive after the activity has gone or started finishing, so
                    // the redraw and dialog run only while it is alive.
                    if (null != getActivity()&& !getActivity().isFinishing()) {
                        disPlayInfo();
                        showAchievementLoveUpdate(_mineInfoModel);
                    }
                }
            });
        
        }
        
    }

    private void initModel() {
        if (null == _mineInfoModel){
            _mineInfoModel = MineInfoModel.instance();
        }
    }

    private void disPlayInfo() {
        // Calls initModel again so this method works no matter which caller reaches it first.
        initModel();
        mineIndexHeadView.setView(_mineInfoModel);
        initShopLayout();
    }
    
    private void initShopLayout(){
        // The seller flag switches the row and its divider together, both ways, so a later sync
        // can hide them again.
        if(_mineInfoModel.isShopSeller()){
            shopTextView.setVisibility(View.VISIBLE);
            shopDividerImageView.setVisibility(View.VISIBLE);
        }else {
            shopTextView.setVisibility(View.GONE);
            shopDividerImageView.setVisibility(View.GONE);
        }
    }
    
    private void showAchievementLoveUpdate(MineInfoModel model) {
        int level = model.getAchievementLoveUpdateLevel();
        ULog.d("update...level=" + level + "...sharedPerferencesUtils.getAchievementLoveUpgradeFlag()=" + sharedPerferencesUtils.getAchievementLoveUpgradeFlag());
        // Example: stored flag 2 and level 3 saves 3 and shows the dialog; the next sync with
        // level 3 fails 2<3's successor check (3<3), so no repeat. Level 0 never shows.
        if (level > 0 && sharedPerferencesUtils.getAchievementLoveUpgradeFlag() < level) {
            // The flag is saved before the activity check, so a level reached while the activity
            // is finishing is marked as seen and not shown later.
            sharedPerferencesUtils.saveAchievementLoveUpgradeFlag(level);
            if (null != getActivity() && !getActivity().isFinishing()) {
                AchievementLevelDialog dialog = new AchievementLevelDialog(getActivity(), 1, level,
                        new AchievementLevelDialog.ICallback() {
                            @Override
                            public void share() {
                                // The dialog's share action records an analytics event and opens
                                // the love achievement screen.
                                MtaNewCfg.count(getActivity(), "v180_love_share");
                                Intent intent = new Intent(getActivity(), LoveAchievementActivity.class);
                                startActivity(intent);
                            }
                        });
                dialog.show();
            }
        }
    }

    private void initListener(View view) {
        mineIndexHeadView.getUpdateBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head view's update button leads to the profile edit flow below.
                MineInfoEditActivity();
                
            }
        });
        
        view.findViewById(R.id.mine_index_head_score_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoScoreActivity();
            }
        });
        view.findViewById(R.id.mine_index_head_sign_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        view.findViewById(R.id.mine_index_head_love_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoveAchievementActivity();
            }
        });
        view.findViewById(R.id.mine_index_head_friends_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFriendsActivity();
            }
        });
    }
    
    private void MineInfoEditActivity() {
        // The edit intent is built from the model, so the tap is ignored until data has loaded.
        if (null == _mineInfoModel || !_mineInfoModel.hasData()) {
            return ;
        }
        // FunctionControlBusiness decides whether the runnable runs; the edit screen opens only
        // when it does.
        FunctionControlBusiness.getInstance().goEditMineInfo(getActivity(), new Runnable() {
            @Override
            public void run() {
                Intent intent = MineInfoEditActivity.getJumpIntent(getActivity(), _mineInfoModel);
                startActivity(intent);
            }
        });
    }

    private void gotoLoveAchievementActivity() {
        // Each head tap records its analytics event first, even when offline; navigation happens
        // only if isNetConnected passes.
        MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_fav");

        if(isNetConnected()){
            Intent intent = new Intent(getActivity(), LoveAchievementActivity.class);
            startActivity(intent);
        }
    }
    
    private void gotoFriendsActivity() {
        MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_girls");

        if(isNetConnected()){
            ((MainActivity)getActivity()).hideTipTextView(3);
            // The cast requires the host to be MainActivity; the tip is cleared before the friends
            // list opens.
            Intent intent = new Intent(getActivity(), MineFriendActivity.class);
            startActivity(intent);
        }
    }
    
    private void gotoScoreActivity() {
        MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_rank");

        if(isNetConnected()){
           // Opens the score explanation page through the logic helper with a fixed title.
           logic.gotoH5Activity(H5URLConfig.CREDITE_LEVEL_URL,"积分说明");
        }
    }
    
    private void sign() {
        MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_sign");

        if(isNetConnected()){
            // A value of 1 means already signed, so no request is sent and the achievement screen
            // opens with 0.
            if (_mineInfoModel.getHasSigned() == 1) {
                logic.gotoSignAchievementActivity(0);
            }else {
                logic.sign(new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The loading dialog is cancelled before the activity check, so it is
                        // dismissed even when the screen is gone.
                        GmqLoadingDialog.cancel();
                        if (null == getActivity()|| getActivity().isFinishing()) {
                            return ;
                        }
                        // The model is marked signed and the header updated locally instead of
                        // waiting for the next sync.
                        _mineInfoModel.setHasSigned();
                        mineIndexHeadView.setSignCntTxt(_mineInfoModel.getSignCnt());
                        mineIndexHeadView.hideSignBtn();
                        // object is the value doParse produced via logic.parseSign, cast to
                        // Integer here.
                        logic.gotoSignAchievementActivity((Integer)object);
                    }
    
                    @Override
                    public void onError(int ret) {
                        GmqLoadingDialog.cancel();
                        if (null == getActivity()|| getActivity().isFinishing()) {
                            return ;
                        }
                        // Return code 120 is handled like a success: mark signed, update the
                        // header and open with 0; any other code shows a retry tip.
                        if (ret == 120) {
                            _mineInfoModel.setHasSigned();
                            mineIndexHeadView.setSignCntTxt(_mineInfoModel.getSignCnt());
                            mineIndexHeadView.hideSignBtn();
                            logic.gotoSignAchievementActivity(0);
                            ULog.d("ret=120,已经签到");
                        }else {
                            Tip.show(getActivity(), "签到失败，请点击重试");
                        }
                        
                    }
    
                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        // Whatever this returns is handed to onSuccess as object.
                        return logic.parseSign(jsonObject);
                    }
                    
                });
            }
        }
        
    }
    
    private boolean isNetConnected(){
        // Offline shows the network tip and returns false, which stops each caller's navigation.
        if (!NetUtil.isConnected(getActivity())) {
            Tip.show(getActivity(), R.string.network_exception);
            return false;
        }
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only logs; since settings is started through the host activity, its result is delivered
        // to the activity, not here.
        SwitchLogger.d(TAG, "onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);
    }
    
    @Override
    public void onClick(View v) {
        // Each menu row id maps to one destination; ids not listed do nothing.
        switch(v.getId()){
            case R.id.mine_item_txt_group:
                //圈子
                Intent intent = new Intent(getActivity(), MineGroupActivity.class);
                // The extra tells the group screen it was opened from this page.
                intent.putExtra(MineGroupActivity.INTENT_KEY_FROM, "from_my");
                startActivity(intent);
                break;
            case R.id.mine_item_txt_my_zone:
                //我的空间
                onMyZoneClick();
                break;
            case R.id.mine_item_txt_post:
                //我的贴子
                startActivity(new Intent(getActivity(), MySpeechMainActivity.class));
                break;
            case R.id.mine_item_txt_collection:
                //我的收藏
                startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                break;
            case R.id.mine_item_txt_topic:
                //我的话题
                startActivity(new Intent(getActivity(), MyTopicActivity.class));
                break;
            case R.id.mine_item_txt_shop:
                //我的店铺
                onShopClick();
                break;
            case R.id.mine_item_txt_shopping:
                //淘货
                startActivity(new Intent(getActivity(), MyShopActivity.class));
                // The analytics event is recorded after the screen is started.
                MtaNewCfg.count(getActivity(), "v180_shop_taohuoClick");
                break;
            case R.id.mine_item_txt_standard:
                //发言规范
                onStandardClick();
                break;
            case R.id.mine_item_txt_appwall:
                //应用墙
                startActivity(new Intent(getActivity(), AppWallActivity.class));
                break;
            case R.id.mine_item_txt_setting:
                //设置
                onSettingClick();
                break;
        }
    }
    
    private void onMyZoneClick() {
        // Without a loaded model the tap does nothing, since the uid comes from it.
        if (_mineInfoModel != null) {
            // 11: 从"我的"页进入空间
            int from = 11;
            String uid = _mineInfoModel.getUid();
            ActivityJump.startActivityToZoneMain(getActivity(), uid, from, false);
        }
    }
    
    private void onShopClick(){
        MtaNewCfg.count(getActivity(), "v180_shop_shopClick");
        
        Intent intent = new Intent(getActivity(), ShopIndexActivity.class);
        // The seller id from the model is passed under the key my_shop_id.
        intent.putExtra("my_shop_id", _mineInfoModel.getShopSellerId());
        startActivity(intent);
    }

    private void onStandardClick() {
        // 跳转到发言规范
        Intent intent = new Intent(getActivity(), H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PENALTY_URL);
        intent.putExtra(H5Activity.INTENT_TITLE, "发言规范");
        startActivity(intent);
    }

    private void onSettingClick() {
        // 跳转到设置界面
        Intent intent = new Intent(getActivity(), MineSettingActivity.class);
        // Started through the host activity with request code 4097, so Activity.onActivityResult
        // receives the result.
        this.getActivity().startActivityForResult(intent, 4097);
    }

}
