/*
 * Carries out the actions of the "mine" home page for one Activity: navigation to sub-pages, the
 * overflow menu, loading the header background, and one-time reward popups. Some pages start for a
 * result, so their result codes come back through that activity's onActivityResult. Medal and
 * achievement popups come from JSON strings on a MineInfoModel. hasNewMedal and
 * parseAchievementPop copy those fields into instance state that showMedalDialog and
 * showAchievementUpdate read later, so a parse must come before the matching dialog. hasNewMedal
 * also records shown medal ids in per-user key-value storage so that a recorded medal is not
 * popped again. getAchievementReward runs the reward flow after the server call succeeds.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalMineActivity;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalDetailActivity;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementCupDialog;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementLogic;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementMedalDialog;
import com.obrabex.apps.guimiquan.mine.achievement.SignActivity;
import com.obrabex.apps.guimiquan.mine.decoration.BackgroundActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoRedFlagLogic;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.mine.myCollection.MyCollectionActivity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechActivity;
import com.obrabex.apps.guimiquan.mine.myTopic.MyTopicActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineIndexLogic {
    private static final String TAG = "MineIndexLogic";
    /**
     * Held for this object's lifetime as the context and the launcher for every page. Async
     * callbacks recheck isFinishing before using it.
     */
    private Activity activity;

    public MineIndexLogic(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counts the page view first, then starts sign-in for result code 16928, which returns through
     * the activity's onActivityResult.
     */
    public void gotoSignActivity(){
        MtaNewCfg.count(activity, "v240_wishpv");
        Intent intent = new Intent(activity, SignActivity.class);
        activity.startActivityForResult(intent, 16928);
    }

    /**
     * Static, so it needs no MineIndexLogic instance. A null, empty or whitespace-only headerBg
     * shows the bundled default drawable instead of fetching anything.
     */
    public static void setBackground(final Context context, final ImageView imageView, String headerBg) {
        WebCache webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_post_small_img");
        if (headerBg != null && !headerBg.trim().equals("")) {
            webCache.get(GmqUrlUtil.getBackgroundUrl(context, headerBg), new WebCache.GetCallback() {

                @Override
                public void onDone(String url, File file, Object extra) {
                    // The cached file is decoded and scaled against the screen width before it is
                    // set on the image.
                    imageView.setImageBitmap(BitmapUtil.getBitmapForWelcome(file.getAbsolutePath(), DeviceInfo.getScreenWidth(context)));
                }

                @Override
                public void onFail(String url, int errorCode, Object extra) {
                    // On failure nothing is set, so the ImageView keeps whatever it showed before;
                    // the failure is only logged.
                    SwitchLogger.d(TAG, TAG + " load background onFail ");
                }

                @Override
                public void onProgress(String url, int curPos, Object extra) {
                }
            }, imageView, false);
        } else {
            imageView.setImageResource(R.drawable.mine_index_header_bg_default);
        }
    }

    /**
     * Shows the no-network toast and returns false. Callers such as gotoScoreActivity return early
     * on false.
     */
    public boolean isNetConnected() {
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.no_net);
            return false;
        }
        return true;
    }

    public void gotoScoreActivity() {
        if (!isNetConnected()) {
            return;
        }
        // Expects a logged-in account. Its auth and pauth values are appended as query parameters
        // to the integral page path opened in the H5 activity for result code 56.
        Account account = LoginBusiness.getInstance().getAccount();
        String params = "auth="+ account.getAuth() + "&pauth=" + account.getPauth();
        ActivityJump.gotoH5ActivityForResult(activity, "/my_integral.html" + "?" + params, "积分", 56);
    }

    public void gotoFriendsActivity() {
        Intent intent = new Intent(activity, MineFriendActivity.class);
        activity.startActivity(intent);
    }

    public void gotoDecorationActivity(){
        Intent intent = new Intent(activity, BackgroundActivity.class);
        activity.startActivity(intent);
    }

    public void findFriendsActivity() {
        Intent intent = new Intent(activity, FindFriendsIndexActivity.class);
        activity.startActivity(intent);
    }

    public void showMore(ImageButton imageButton) {
        // The order of items added here fixes the index that the callback's switch receives.
        // Reordering or inserting items means updating the cases to match.
        final List<OverFlowDialog.OverFlowItem> data = new ArrayList<OverFlowDialog.OverFlowItem>();
        // 编辑资料
        final OverFlowDialog.OverFlowItem editInfoOverFlowItem;
        // The edit item carries a red-dot drawable only while InfoRedFlagLogic reports the flag as
        // unseen.
        if(InfoRedFlagLogic.getEditInfoHasRedFlag(activity)){
             editInfoOverFlowItem = new OverFlowDialog.OverFlowItem(
                    R.drawable.mine_index_edit_info, "编辑资料", R.drawable.drawable_dot);
        }else{
             editInfoOverFlowItem = new OverFlowDialog.OverFlowItem(
                    R.drawable.mine_index_edit_info, "编辑资料");
        }
        data.add(editInfoOverFlowItem);
        //对外主页
        data.add(new OverFlowDialog.OverFlowItem(R.drawable.mine_index_zone_home, "对外主页"));
        data.add(new OverFlowDialog.OverFlowItem(R.drawable.mine_index_speak_standard, "发言规范"));
        data.add(new OverFlowDialog.OverFlowItem(R.drawable.mine_index_setting, "应用设置"));

        new OverFlowDialog(activity, imageButton, data, new AbsDropDownDialog.Callback() {
            @Override
            public void onClick(int which) {
                // which is the position of the tapped item in data: 0 edit, 1 public zone, 2
                // speech rules, 3 settings.
                switch (which) {
                    case 0:
                        // 编辑资料
                        MtaNewCfg.count(activity, "v310_myhomepage_morebutton", "edit");
                        // Clears the dot on this item object and persists the click, so the next
                        // menu built has no dot.
                        editInfoOverFlowItem.setDrawableRightId(0);
                        InfoRedFlagLogic.setEditInfoFlagClick(activity);
                        MineIndexLogic.this.gotoMineInfoActivity();
                        break;
                    case 1:
                        // Opens the user's own public zone, using the uid held by the
                        // MineInfoModel singleton.
                        ActivityJump.startActivityToZoneMain(activity, MineInfoModel.instance().getUid(), 11);
                        break;
                    case 2:
                        MtaNewCfg.count(activity, "v310_myhomepage_morebutton", "speakstandard");
                        ActivityJump.gotoH5Activity(activity, H5URLConfig.PENALTY_URL, "发言规范");
                        break;
                    case 3:
                        // 应用设置
                        MtaNewCfg.count(activity, "v310_myhomepage_morebutton", "setting");
                        Intent intent = new Intent(activity, MineSettingActivity.class);
                        // Settings starts for result code 4097, which returns through the
                        // activity's onActivityResult.
                        activity.startActivityForResult(intent, 4097);
                        break;
                }
            }
        }).show();
    }

    public void gotoMineInfoActivity() {
        // FunctionControlBusiness decides whether to run the Runnable. The Runnable rechecks the
        // activity in case it finished before running, then starts editing for result code 22552.
        FunctionControlBusiness.getInstance().goEditMineInfo(activity, new Runnable() {
            @Override
            public void run() {
                if(activity == null || activity.isFinishing()){
                    return;
                }
                MineInfoActivity.startForResult(activity, 22552);
            }
        });
    }

    public void goToMyTopicActivity() {
        MyTopicActivity.start(activity);
    }

    public void goToMedalMineActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, MedalMineActivity.class);
        activity.startActivity(intent);
    }

    public void goToMyCollectionsActivity() {
        MtaNewCfg.count(activity, "v310_myhomepage_morebutton", "mycollection");
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    public void goToMySpeechActivity() {
        MtaNewCfg.count(activity, "v180_pro_tab",
                "tab_mark");
        Intent intent = new Intent();
        intent.setClass(activity, MySpeechActivity.class);
        activity.startActivity(intent);
    }

    /**
     * For example, 100000 gives "99999+", while 99999 gives "99999".
     */
    public static String formatNum(int num) {
        return num > 99999 ? ("99999+") : String.valueOf(num);
    }

    /**
     * Returns true only when medal popup JSON is present and its id has not yet been stored as "1"
     * for the current user. As a side effect, it fills the medal fields that showMedalDialog
     * reads.
     */
    protected boolean hasNewMedal(Activity activity, MineInfoModel mineInfoModel) {
        if (activity == null || activity.isFinishing() || mineInfoModel == null) {
            return false;
        }
        String medalPopStr = mineInfoModel.getMedalPop();
        if (medalPopStr == null) {
            return false;
        }

        try {
            JSONObject medalPop = new JSONObject(medalPopStr);
            medalId = JsonUtil.getString(medalPop, "id");
            medalTitle = JsonUtil.getString(medalPop, "title");
            medalIcon = JsonUtil.getString(medalPop, "iconLight");
            medalType = JsonUtil.getInt(medalPop, "type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The popup is consumed before the storage check, so the same JSON is not processed again
        // even when the medal turns out to have been seen already.
        mineInfoModel.cleanMedalPop();

        String uid = LoginBusiness.getInstance().getAccount().getUid();
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(100);
        // The storage name includes the uid, so each account keeps its own record of medals
        // already popped.
        KvStorage storage = new KvStorage(activity, "medal_reward_new" + uid, strategy);

        String getNow = storage.get(medalId);
        if ("1".equals(getNow)) {
            return false;
        }

        // The medal is marked before returning true, so later calls return false for the same id.
        storage.set(medalId, "1");
        return true;
    }

    /**
     * Reads medalTitle, medalIcon, medalType and medalId, so call it only after hasNewMedal
     * returned true. Share opens that medal's detail page for the current user.
     */
    protected void showMedalDialog() {
        AchievementMedalDialog achievementMedalDialog = new AchievementMedalDialog(activity, medalTitle, medalIcon, medalType, new AchievementMedalDialog.ICallback() {
            @Override
            public void share() {
                Intent intent = new Intent(activity, MedalDetailActivity.class);
                intent.putExtra("id", medalId);
                intent.putExtra("uid", LoginBusiness.getInstance().getAccount().getUid());
                intent.putExtra("from", 0);
                activity.startActivity(intent);
            }
        });
        achievementMedalDialog.show();
    }

    /**
     * Popup state filled by parseAchievementPop and hasNewMedal, and read later by the dialog
     * methods and their share callbacks.
     */
    private int upgradeLevel = 0;
    private int rewardCoin = 0;
    private int needCnt = 0;
    private int type = 0;
    private String medalId = null;
    private String medalTitle = null;
    private String medalIcon = null;
    private int medalType;

    /**
     * Copies the reward fields and adds rewardCoin to the model's coin locally; for example, 120
     * coins plus 30 gives 150. setCoin is the last step in the try block, so if any getInt throws,
     * the coin total is left unchanged.
     */
    public void parseAchievementPop(MineInfoModel mineInfoModel) {
        if (activity == null || activity.isFinishing() || mineInfoModel == null) {
            return;
        }
        String rewarPopStr = mineInfoModel.getAchievementPop();
        if (rewarPopStr == null) {
            return;
        }

        try {
            JSONObject rewarPop = new JSONObject(rewarPopStr);
            upgradeLevel = rewarPop.getInt("upgradeLevel");
            rewardCoin = rewarPop.getInt("rewardCoin");
            needCnt = rewarPop.getInt("needCnt");
            type = rewarPop.getInt("type");
            mineInfoModel.setCoin(mineInfoModel.getCoin() + rewardCoin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The share callback uses type: 0 shares the sign-in cup and 1 the love cup, while any other
     * type leaves share doing nothing. The toast repeats the rewarded coin count.
     */
    private void showAchievementUpdate() {
        final AchievementCupDialog saDialog = new AchievementCupDialog(activity,
                rewardCoin, needCnt, type, new AchievementCupDialog.ICallback() {

            @Override
            public void share() {
                if (type == 0) {
                    new AchievementLogic(activity).shareSignCup(upgradeLevel, needCnt, rewardCoin);
                } else if (type == 1) {
                    new AchievementLogic(activity).shareLoveCup(upgradeLevel, needCnt, rewardCoin);
                }
            }
        });
        saDialog.show();
        String tip = String.format("恭喜你领取奖励%d积分！继续加油哦~", rewardCoin);
        Tip.show(activity, tip);
    }
    
    /**
     * Returns at once when there is no achievement popup. After the server reports success, it
     * parses the popup, shows the cup dialog unless medal is true, refreshes the score text and
     * clears the popup. Parsing must come before cleanAchievementPop, which empties the string it
     * reads.
     */
    protected void getAchievementReward(final MineInfoModel model, final boolean medal, final TextView scoreNumTxt){
        String rewarPopStr = model.getAchievementPop();
        if (rewarPopStr == null) {
            return;
        }
        AchievementLogic ahievementLogic = new AchievementLogic(activity);
        ahievementLogic.getReward(new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                MineIndexLogic.this.parseAchievementPop(model);
                if (!medal) {
                    MineIndexLogic.this.showAchievementUpdate();
                }
                // Shows the coin total that parseAchievementPop just raised, capped for display by
                // formatNum.
                scoreNumTxt.setText(MineIndexLogic.formatNum(model.getCoin()));
                model.cleanAchievementPop();
            }

            @Override
            public void onError(int errorCode) {
                // On error only the activity check runs; the popup stays on the model.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        });
    }
}
