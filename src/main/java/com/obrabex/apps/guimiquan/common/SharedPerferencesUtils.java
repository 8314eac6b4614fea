/*
 * Keeps the app's small persistent values (flags, timestamps, paging tracks, settings and
 * per-account or per-item keys) in one private Android SharedPreferences file named by
 * NORMAL_DATA_KEY. Each public getter opens that file and reads with a fixed default, and each
 * setter writes through an editor with commit(). Per-account keys are built by appending the uid
 * from loginUid(), and that call also requests a per-account version migration whenever the
 * logged-in uid differs from the last one seen. The one instance from initPerferencesUtils holds
 * the application context and that last uid, shared by all callers.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.splashscreen.SplashScreenEntity;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * Callers reach this class only through initPerferencesUtils, since the constructor is private.
 * Each getter and setter fetches the preferences object from the context on every call instead of
 * caching it, so no field has to be kept in sync with the file.
 */
public class SharedPerferencesUtils {
    
    /**
     * Name of the file opened by every public getter and setter; changing it would leave all
     * earlier saved values unreachable.
     */
    private static final String NORMAL_DATA_KEY = "gmq_normal_data";
    /**
     * The four splash-screen keys are written together by setLastSplashScreenData and read back
     * together by getLastSplashScreenData.
     */
    private static final String SPLASH_SCREEN_BTN_DESC_KEY = "last_splash_screen_btn_desc";
    private static final String SPLASH_SCREEN_BTN_LINK_KEY = "last_splash_screen_btn_link";
    private static final String SPLASH_SCREEN_BTN_IMG_KEY = "last_splash_screen_btn_img";
    private static final String SPLASH_SCREEN_EXPIRATION_TIME_KEY = "last_splash_screen_expirationtime";
    private static final String QRCODE_URL_KEY = "qrcode_url";
    private static final String LAST_SHOW_CHECKUPGRADEDIALOG_TIME = "last_show_upgrade_time";
    private static final String PUSH_SOUND_REMIND_KEY = "setting_push_sound";
    private static final String PUSH_VIBRATE_REMIND_KEY = "setting_push_vibrate";
    private static final String ENTER_MAIN_TIME = "enter_main_time";
    private static final String WAKEUP_SILENCE_USER_FLAG = "wakeup_silence_user_flag";
    /**
     * Prefix only: the stored key is this string followed by the current uid, so each account on
     * the device keeps its own level.
     */
    private static final String ACHIEVEMENT_LOVE_UPGRADE_KEY = "achievement_love_upgrade";
    private static final String CONTACT_LIST_PERMISSION_FLAG = "contact_list_permission_flag";
    private static final String CUSTOM_HOST_KEY = "host_custom";
    private static final String GROUP_MEMBER_TIPS_SHOW = "group_member_tips_show";
    /**
     * Non-static unlike most keys, which makes no difference to the stored key. Like
     * CHANGE_LOCATION_CITYCODE_KEY below, it is used as a prefix with the current uid appended.
     */
    private final String ENTERED_SEX_CHANNEL_KEY = "entered_sex_channel_key";
    private final String CHANGE_LOCATION_CITYCODE_KEY = "change_location_citycode";

    private static final String TAOHUO_SHOW_DIALOG_KEY = "taohuo_show_dialog";
    private static final String SHOW_TIPS_MINE_TAB = "show_tips_mine_tab";
    private static final String DAILY_REPORT_LAST_TIME = "daily_report_last_time";
    private static final String SHOW_TIPS_GIF_NEW = "show_tips_gif_new";
    /**
     * Prefix combined with the current uid, as is SHOW_TIPS_GIF_NEW.
     */
    private static final String VIDEO_POST_BUTTON_CLICK = "video_post_button_click";
    /**
     * Prefix; the thread id is appended so each conversation keeps its own background URL.
     */
    private static final String TALK_BACKGROUND = "talk_background";
    
    /**
     * Prefix combined with the uid; saveGmsDetailSort only ever writes true under it.
     */
    private final String POST_DETAIL_SORT_DIALOG_KEY = "post_detail_sort_dialog_key";
    private static final String SHOW_NOTIFICATION_TIME = "show_notification_time";
    
    /**
     * Counter stored without a uid, so all accounts on the device share it; addFindTabClickNum
     * stops raising it at 9.
     */
    private static final String FIND_TAB_CLICK_NUM = "find_tab_click_num";
    
    /**
     * Prefix combined with the current uid.
     */
    private static final String USER_LABEL_SET = "user_label_set";
    
    private static final String LAST_GUIDE_VERSION_NAME = "last_guide_version_name";
    
    private static final String IS_NEED_REFRESH_FOCUS_LIST = "is_need_refresh_focus_list";
    /**
     * Backs saveCheckStickerStatusTime and getCheckStickerStatusTime.
     */
    private static final String CHECK_LABEL_STATUS_TIME = "check_label_status_time"; 
    
    private static final String MINE_TOPIC_RECOMMEND_TRACK = "mine_topic_recommend_track";
    private static final String MINE_TOPIC_TRACK = "mine_topic_track";
    private static final String MINE_TOPIC_HASMORE = "mine_topic_hasmore";
    private static final String GUESS_YOU_LIKE_TOPIC_TRACK = "mine_topic_guess_you_like_track";
    private static final String SHOW_THREADS_FAILED = "show_threads_failed";
    
    private static final String IS_LOGIN_SUCC = "is_login_succ";
    private static final String NOT_FOCUS_TOPIC_REGISTER = "not_focus_topic_register";
    
    private static final String IS_NEW_INSTALL = "is_new_install";
    
    private static final String IS_ALLOW_PLAY_VIDEO_IN_MOBILE_NETWORK = "is_allow_play_video_in_mobile_network";
    
    /**
     * The stored key is this same literal; the value is an int flag read with default 0.
     */
    private static final String EDIT_INFO_RED_FLAG_FOR_VERSION_3_DOT_5 = "EDIT_INFO_RED_FLAG_FOR_VERSION_3_DOT_5";
    private static final String LOGIN_PHONE_NUM = "LOGIN_PHONE_NUM";
    
    private static final String HAS_INIT_LATEST_TALK_FRIEND = "has_init_latest_talk_friend";

    private final String IS_FIRST_ENTER_HAIRSTYLE = "is_first_enter_hairstyle";
    private static final String SCORE_NEW_TIPS = "has_show_score_new_tips";
    
    /**
     * Tracked apart from IS_NEW_INSTALL; both read true when never written.
     */
    private final String IS_NEW_INSTALL_FOR_HOME_DIALOG = "is_new_install_for_home_dialog";
    /**
     * Prefix; each dialog id gets its own boolean, e.g. id "a1" is stored under "home_dialoga1".
     */
    private final String IS_HOME_DIALOG_SHOWN = "home_dialog";
    
    /**
     * Prefix; the group id is appended.
     */
    private final String TOPIC_GROUP_TALK_ADD_TIME_TIP_SHOW = "topic_group_talk_add_time_show";
    /**
     * Prefix; the topic id and then the "whose" argument are appended, in that order, by both the
     * save and the get method.
     */
    private final String TOPIC_SHARE_QR_IMG_URL = "topic_share_qr_img_url";
    private final String HAS_TOPIC_SHARE = "has_topic_shared";

    /**
     * Prefixes for alarm switches; the caller's key is appended to each, and only the baby-growth
     * switch reads off by default.
     */
    private final String BABY_GROWTH_ALARM_SWITCH = "baby_growth_alarm_switch";
    private final String PERIOD_ALARM_SWITCH = "period_alarm_switch";
    private final String PREPARE_PREGNANY_ALARM_SWITCH = "prepare_pregnancy_alarm_switch";
    private final String AVOID_PREGNANY_ALARM_SWITCH = "avoid_pregnancy_alarm_switch";
    
    /**
     * Timestamp key; read with default 0.
     */
    private final String POST_THREADS_ANOYMOUS_TIME = "anoymous_post_threads_time";


    /**
     * Built lazily by the first initPerferencesUtils call and reused after that.
     */
    private static SharedPerferencesUtils sharedUtils = null;
    /**
     * Application context taken from the context given at creation.
     */
    private Context context = null;
    /**
     * Last uid seen by loginUid(); null until the first per-account access, so that first access
     * counts as a change and requests a migration.
     */
    private String oldUid = null;
    
    /**
     * Later calls return the existing instance and ignore their context argument; the first call
     * needs a non-null context.
     */
    public static SharedPerferencesUtils initPerferencesUtils(Context context){
        if(sharedUtils == null) {
        	sharedUtils = new SharedPerferencesUtils(context.getApplicationContext());
        }
        return sharedUtils;
    }
    
    private SharedPerferencesUtils(Context context){
        this.context = context;
    }

    /**
     * Hands VersionUpgradeManager a callback under a tag built from the uid, so each account is
     * tracked under its own tag. The callback gets the previous and current version codes and runs
     * every migration step between them.
     */
    private void upgrade(String uid){
        
        final String tag = "gmq_pre_tag_" + uid;
        VersionUpgradeManager upgradeManager = VersionUpgradeManager.getInstance(context);
        VersionUpgradeManager.Callback callback = new VersionUpgradeManager.Callback() {
            
            @Override
            public boolean onUpgrade(int oldVersionCode, int newVersionCode) {
                SwitchLogger.d("SharedPerferencesUtils", "upgrade with tag:" + tag + ",oldVersion:" + oldVersionCode + ",curVersion:" + newVersionCode);
                // No earlier version for this tag: the step loop is skipped, and the callback
                // reports true after at most one reset.
                if(oldVersionCode <= 0) {
                    // 首次记录版本且当前为10900时同样重置
                    if(newVersionCode == 10900) {
                        setEnterFindFriendsDisavail();
                    }
                    return true;
                }
                
                // An equal or lower current code means a repeat run or a downgrade, so no step
                // runs.
                if(oldVersionCode >= newVersionCode) {
                    return true;
                }
                
                // Steps in hundreds from the code after the old one up to the current one, running
                // the case for each code reached. For example, old 10700 and new 10900 visit 10800
                // (no case) and then 10900 (reset). Cases match only codes reached by adding whole
                // hundreds to oldVersionCode.
                int upgradeCode = oldVersionCode + 100;
                while(upgradeCode <= newVersionCode) {
                    switch (upgradeCode) {
                        // Further migration steps are added as cases keyed by the version code
                        // they upgrade to.
                        case 10900://10800 -> 10900
                            setEnterFindFriendsDisavail();//重置查找好友入口标记
                            break;
                        default:
                            break;
                    }
                    upgradeCode += 100;
                }
                
                return true;
            }
        };
        // When and whether the callback runs is decided by VersionUpgradeManager.
        upgradeManager.upgrade(tag, callback);
    }
    
    /**
     * Reads the current account's uid from LoginBusiness. On the first call, or after an account
     * switch, it requests the migration for that uid before returning the uid for a per-account
     * key.
     */
    private String loginUid() {
    	String uid = LoginBusiness.getInstance().getAccount().getUid();

        // isUidChange records the new uid before upgrade runs. If the callback then calls
        // setEnterFindFriendsDisavail, its loginUid() call comes back here, sees no change and
        // does not enter upgrade again.
        if(isUidChange(uid)) {
            upgrade(uid);
        }
        
        return uid;
    }

    /**
     * Returns true and stores uid when it is the first uid seen or differs from the stored one;
     * otherwise returns false and changes nothing.
     */
    private boolean isUidChange(String uid) {
        if (oldUid == null) {
            oldUid = uid;
            return true;
        }

        if (!uid.equals(oldUid)) {
            oldUid = uid;
            return true;
        }
        
        return false;
    }
    
    /**
     * Writes to a separate per-account file, "post_shared_preferences" followed by the uid, not to
     * the shared data file. The uid comes from loginUid(), so the write targets whichever account
     * is logged in when it runs.
     */
    private void setEnterFindFriendsDisavail() {
        String key = "post_shared_preferences" + loginUid();
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("enter_find_friends_key", false);
        editor.commit();
    }
    
    public void saveQRCodeUrl(String url){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // commit() persists the edit before returning, so the value survives even if the process
        // ends right after.
        preferences.edit().putString(QRCODE_URL_KEY, url).commit();
    }
    
    public String getQRCodeUrl(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Empty string when no URL has been saved.
        return preferences.getString(QRCODE_URL_KEY, "");
    }
    
    public void saveLastShowUpgradeTime(long time){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(LAST_SHOW_CHECKUPGRADEDIALOG_TIME, time).commit();
    }
    
    public long getLastShowUpgradeTime(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0 when no time has been saved.
        return preferences.getLong(LAST_SHOW_CHECKUPGRADEDIALOG_TIME, 0);
    }
    
    public void saveSoundRemindSetting(boolean isPrompt){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PUSH_SOUND_REMIND_KEY, isPrompt).commit();
    }
    
    public boolean getSoundRemindSetting(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Sound reminders count as on until false is saved; the vibrate setting below works the
        // same way.
        return preferences.getBoolean(PUSH_SOUND_REMIND_KEY, true);
    }
    
    public void saveVibrateRemindSetting(boolean isPrompt){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PUSH_VIBRATE_REMIND_KEY, isPrompt).commit();
    }
    
    public boolean getVibrateRemindSetting(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(PUSH_VIBRATE_REMIND_KEY, true);
    }
    
    public void saveEnterMainTime(long time){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(ENTER_MAIN_TIME, time).commit();
    }
    
    public long getEnterMainTime(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0 when no time has been saved.
        return preferences.getLong(ENTER_MAIN_TIME, 0);
    }
    
    public void saveWakeupSilenceUserFlag(int flag){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt(WAKEUP_SILENCE_USER_FLAG, flag).commit();
    }
    
    /** The love level whose upgrade was last shown to this account; 0 before any. */
    public int getAchievementLoveUpgradeFlag(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Reading this flag goes through loginUid(), so it can request the per-account migration
        // on the first access after an account switch.
        return preferences.getInt(ACHIEVEMENT_LOVE_UPGRADE_KEY + loginUid(), 0);
    }
    
    public void saveAchievementLoveUpgradeFlag(int level){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Writes under the same prefix-plus-uid key as the getter, so the pair matches only while
        // the same account is logged in.
        preferences.edit().putInt(ACHIEVEMENT_LOVE_UPGRADE_KEY + loginUid(), level).commit();
    }
    
    public int getWakeupSilenceUserFlag(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Shared across accounts, unlike the love-upgrade flag above; 0 when never set.
        return preferences.getInt(WAKEUP_SILENCE_USER_FLAG, 0);
    }
    
    public void saveContactListPermissionFlag(boolean agreeUseContactList){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(CONTACT_LIST_PERMISSION_FLAG, agreeUseContactList).commit();
    }
    
    public boolean getContactListPermissionFlag(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Reads false until consent is saved as true.
        return preferences.getBoolean(CONTACT_LIST_PERMISSION_FLAG, false);
    }
    
    public void saveCustomHost(String host){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(CUSTOM_HOST_KEY, host).commit();
    }
    
    public String getCustomHost(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Fallback host returned when none has been saved.
        return preferences.getString(CUSTOM_HOST_KEY, "test.server.example");
    }
    
    public boolean getGroupMemberTipShow() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(GROUP_MEMBER_TIPS_SHOW, true);
    }
    
    public void saveGroupMemberTipShow(boolean isShow) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(GROUP_MEMBER_TIPS_SHOW, isShow).commit();
    }

    public void saveNearChangeLocation(String cityCode) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // The city code is kept per account; getNearChangeLocation returns "" for an account that
        // has none saved.
        String key = CHANGE_LOCATION_CITYCODE_KEY + loginUid();
        editor.putString(key, cityCode);
        editor.commit();
    }
    
    public String getNearChangeLocation() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        String key = CHANGE_LOCATION_CITYCODE_KEY + loginUid();
        return preferences.getString(key, "");
    }

    public boolean getTaohuoShowDialog() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Defaults to true, so the dialog counts as showable until setTaohuoShowDialog(false) is
        // called.
        return preferences.getBoolean(TAOHUO_SHOW_DIALOG_KEY, true);
    }
    
    public void setTaohuoShowDialog(boolean showDialog) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(TAOHUO_SHOW_DIALOG_KEY, showDialog).commit();
    }
    
    public void saveGmsDetailSort() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Only true is ever written under this key; getGmsDetailSort reads false for an account
        // that has not called this yet.
        String key = POST_DETAIL_SORT_DIALOG_KEY + loginUid();
        editor.putBoolean(key, true);
        editor.commit();
    }
    
    public boolean getGmsDetailSort() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        String key = POST_DETAIL_SORT_DIALOG_KEY + loginUid();
        return preferences.getBoolean(key, false);
    }
    
    public boolean showTipsMineTab(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Starts true, and hideTipsMineTab turns it false; no method in this class sets it back to
        // true.
        return preferences.getBoolean(SHOW_TIPS_MINE_TAB, true);
    }
    
    public void hideTipsMineTab() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_MINE_TAB, false);
        editor.commit();
    }
    
    public long getLastDailyReportTime() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0L when no report time has been saved yet.
        return preferences.getLong(DAILY_REPORT_LAST_TIME, 0L);
    }

    public void setLastDailyReportTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(DAILY_REPORT_LAST_TIME, time);
        editor.commit();
    }
    
    public boolean showTalkGifNewTag(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Per-account: a tag hidden for one account still shows for another.
        return preferences.getBoolean(SHOW_TIPS_GIF_NEW + loginUid(), true);
    }
    
    public void hideTalkGifNewTag() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_GIF_NEW + loginUid(), false);
        editor.commit();
    }

    public boolean getVideoPostButtonClick() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // False until setVideoPostButtonClick records a click for the current account.
        return preferences.getBoolean(VIDEO_POST_BUTTON_CLICK + loginUid(), false);
    }

    public void setVideoPostButtonClick() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(VIDEO_POST_BUTTON_CLICK + loginUid(), true);
        editor.commit();
    }
    
    public long getShowNotificationTime() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0L when never set.
        return preferences.getLong(SHOW_NOTIFICATION_TIME, 0L);
    }

    public void setShowNotificationTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(SHOW_NOTIFICATION_TIME, time);
        editor.commit();
    }

    /**
     * Increments the shared counter and returns the new value, but stops once the stored count
     * passes 8. A stored 8 becomes 9 and 9 is returned; a stored 9 returns 9 with no write, so
     * this method never raises it past 9.
     */
    public int addFindTabClickNum() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        int num = preferences.getInt(FIND_TAB_CLICK_NUM, 0);
        
        if(num > 8) {
            return num;
        }
        
        num++;
        preferences.edit().putInt(FIND_TAB_CLICK_NUM, num).commit();
        return num;
    }
    
    public void setUserLabelTag(boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Per-account flag; isSetUserLabelTag reads false for an account that never set it.
        editor.putBoolean(USER_LABEL_SET + loginUid(), flag);
        editor.commit();
    }
    
    public boolean isSetUserLabelTag() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(USER_LABEL_SET + loginUid(), false);
    }
    
    public String getLastGuideVersion() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // "" when no guide version has been recorded.
        return preferences.getString(LAST_GUIDE_VERSION_NAME, "");
    }
    
    public void setLastGuideVesion(String versionName) {
        // null becomes "", so the stored value is a string that getLastGuideVersion returns as it
        // is.
        if(null == versionName) {
            versionName = "";
        }
        
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(LAST_GUIDE_VERSION_NAME, versionName).commit();
    }
    
    public void saveNeedRefreshFocusListFlag(boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_NEED_REFRESH_FOCUS_LIST, flag).commit();
    }
    
    public boolean isNeedRefreshFocusList() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // False until a refresh is requested through saveNeedRefreshFocusListFlag.
        return preferences.getBoolean(IS_NEED_REFRESH_FOCUS_LIST, false);
    }
    
    public void saveCheckStickerStatusTime(long time){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(CHECK_LABEL_STATUS_TIME, time).commit();
    }
    
    public long getCheckStickerStatusTime(){
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getLong(CHECK_LABEL_STATUS_TIME, 0);
    }
    
    public String getMineTopicRecommendTrack() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // "" means no track has been saved yet.
        return preferences.getString(MINE_TOPIC_RECOMMEND_TRACK, "");
    }
    
    public void setMineTopicRecommendTrack(String track) {
        // A null track leaves the previously saved track in place instead of clearing it;
        // setMineTopicTrack and setGuessYouLikeTopicTrack do the same.
        if(track == null) {
            return;
        }
        
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(MINE_TOPIC_RECOMMEND_TRACK, track).commit();
    }
    
    public String getMineTopicTrack() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getString(MINE_TOPIC_TRACK, "");
    }
    
    public void setMineTopicTrack(String track) {
        if(track == null) {
            return;
        }
        
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(MINE_TOPIC_TRACK, track).commit();
    }
    
    public boolean getMineTopicHasMore() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // True until a caller saves false.
        return preferences.getBoolean(MINE_TOPIC_HASMORE, true);
    }
    
    public void setMineTopicHasMore(boolean hasMore) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(MINE_TOPIC_HASMORE, hasMore).commit();
    }
    
    public String getGuessYouLikeTopicTrack() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getString(GUESS_YOU_LIKE_TOPIC_TRACK, "");
    }
    
    public void setGuessYouLikeTopicTrack(String track) {
        if(track == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(GUESS_YOU_LIKE_TOPIC_TRACK, track).commit();
    }
    
    public boolean getThreadsFailed() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_THREADS_FAILED, false);
    }
    
    public void setThreadsFailed(boolean setFailed) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(SHOW_THREADS_FAILED, setFailed).commit();
    }
    
    public void setIsLoginSucc(boolean isLoginSucc) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_LOGIN_SUCC, isLoginSucc).commit();
    }
    
    public boolean isLoginSucc() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // False until a successful login is recorded.
        return preferences.getBoolean(IS_LOGIN_SUCC, false);
    }
    
    public boolean notfocusTopicWhenRegister() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOT_FOCUS_TOPIC_REGISTER, false);
    }
    
    public void setNotfocusTopicWhenRegister(boolean notFocus) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(NOT_FOCUS_TOPIC_REGISTER, notFocus).commit();
    }
    
    public void setIsNewInstall(boolean isNewInstall) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_NEW_INSTALL, isNewInstall).commit();
    }
    
    public boolean isNewInstall() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Reads true on a fresh install until setIsNewInstall(false) is saved.
        return preferences.getBoolean(IS_NEW_INSTALL, true);
    }
    
    public void setIsAllowPlayVideoInMobileNetwork(boolean isAllow) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_ALLOW_PLAY_VIDEO_IN_MOBILE_NETWORK, isAllow).commit();
    }
    
    public boolean isAllowPlayVideoInMobileNetwork() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // False unless it has been allowed through the setter above.
        return preferences.getBoolean(IS_ALLOW_PLAY_VIDEO_IN_MOBILE_NETWORK, false);
    }
    
    public void setInfoEditRedFlag(int flag) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt(EDIT_INFO_RED_FLAG_FOR_VERSION_3_DOT_5, flag).commit();
    }
    
    public int getInfoEditRedFlag() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0 when never set.
        return preferences.getInt(EDIT_INFO_RED_FLAG_FOR_VERSION_3_DOT_5, 0);
    }
    
    public void setLoginPhoneNum(String phoneNum) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(LOGIN_PHONE_NUM, phoneNum).commit();
    }
    
    public String getLoginPhoneNum() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // "" when no phone number has been saved.
        return preferences.getString(LOGIN_PHONE_NUM, "");
    }
    
    public void setInitLatestTalkFriend() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // One-way flag: only true is written, and hasInitLatestTalkFriend reads false before that.
        preferences.edit().putBoolean(HAS_INIT_LATEST_TALK_FRIEND, true).commit();
    }
    
    public boolean hasInitLatestTalkFriend() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(HAS_INIT_LATEST_TALK_FRIEND, false);
    }
    
    public void setHasShowedScoreNewTips() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // One-way flag like the one above.
        preferences.edit().putBoolean(SCORE_NEW_TIPS, true).commit();
    }
    
    public boolean hasShowScoreNewTips() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(SCORE_NEW_TIPS, false);
    }
    
    public boolean isNewInstallForHomeDialog() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Defaults to true and is kept apart from isNewInstall().
        return preferences.getBoolean(IS_NEW_INSTALL_FOR_HOME_DIALOG, true);
    }
    
    public void setIsNewInstallForHomeDialog(boolean isNewInstall) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_NEW_INSTALL_FOR_HOME_DIALOG, isNewInstall).commit();
    }
    
    public boolean isHomeDialogShown(String dialogId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // The key is "home_dialog" with the dialog id appended, so each id has its own flag, false
        // until setIsHomeDialogShown records it.
        return preferences.getBoolean(IS_HOME_DIALOG_SHOWN + dialogId, false);
    }
    
    public void setIsHomeDialogShown(String dialogId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_HOME_DIALOG_SHOWN + dialogId, true).commit();
    }
    
    public boolean isFirstEnterHairstyle() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // True until setIsFirstEnterHairstyle stores false.
        return preferences.getBoolean(IS_FIRST_ENTER_HAIRSTYLE, true);
    }
    
    /**
     * All four fields go through one editor and one commit, so they are saved together; entity
     * must not be null.
     */
    public void setLastSplashScreenData(SplashScreenEntity entity) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(SPLASH_SCREEN_BTN_DESC_KEY, entity.getBtnDesc());
        editor.putString(SPLASH_SCREEN_BTN_LINK_KEY, entity.getBtnLink());
        editor.putString(SPLASH_SCREEN_BTN_IMG_KEY, entity.getImgUrl());
        editor.putLong(SPLASH_SCREEN_EXPIRATION_TIME_KEY, entity.getExpirationTime());
        editor.commit();
    }
    
    /**
     * Builds a new entity from the saved fields; when nothing has been saved it gets three empty
     * strings and an expiration time of 0.
     */
    public SplashScreenEntity getLastSplashScreenData() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        String btnDesc = preferences.getString(SPLASH_SCREEN_BTN_DESC_KEY, "");
        String btnLink = preferences.getString(SPLASH_SCREEN_BTN_LINK_KEY, "");
        String imgUrl = preferences.getString(SPLASH_SCREEN_BTN_IMG_KEY, "");
        long expirationTime = preferences.getLong(SPLASH_SCREEN_EXPIRATION_TIME_KEY, 0L);
        return new SplashScreenEntity(btnDesc, btnLink, imgUrl, expirationTime);
    }
    
    public void setIsFirstEnterHairstyle() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_FIRST_ENTER_HAIRSTYLE, false).commit();
    }
    
    public void setTalkBackground(String threadId, String url) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // One background per thread id, stored under TALK_BACKGROUND followed by the id.
        preferences.edit().putString(TALK_BACKGROUND + threadId, url).commit();
    }
    
    public String getTalkBackground(String threadId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // "" when the thread has no saved background.
        return preferences.getString(TALK_BACKGROUND + threadId, "");
    }
    
    public void setTopicGroupTalkAddTimeTipShow(String groupId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Only records true for the group; the getter reads false for groups not yet recorded.
        preferences.edit().putBoolean(TOPIC_GROUP_TALK_ADD_TIME_TIP_SHOW + groupId, true).commit();
    }
    
    public boolean getTopicGroupTalkAddTimeTipShow(String groupId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(TOPIC_GROUP_TALK_ADD_TIME_TIP_SHOW + groupId, false);
    }
    
    public void saveTopicShareQRImgUrl(String whose, String topicId, String imgUrl) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // The key is the prefix, then topicId, then whose. For example, topicId "12" and whose
        // "me" give "topic_share_qr_img_url12me"; the getter builds it the same way.
        preferences.edit().putString(TOPIC_SHARE_QR_IMG_URL + topicId + whose, imgUrl).commit();
    }
    
    public String getTopicShareQRImgUrl(String whose, String topicId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getString(TOPIC_SHARE_QR_IMG_URL + topicId + whose, "");
    }
    
    public void setHasTopicShare(String whose, String topicId, int share) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt(HAS_TOPIC_SHARE + topicId + whose, share).commit();
    }
    
    public int hasTopicShare(String whose, String topicId) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0 when no share value has been recorded for this topic and owner.
        return preferences.getInt(HAS_TOPIC_SHARE + topicId + whose, 0);
    }
    
    public void setBabyGrowthAlarmSwitch(String key, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // Each caller key gets its own switch under this prefix.
        preferences.edit().putBoolean(BABY_GROWTH_ALARM_SWITCH + key, on).commit();
    }
    
    public boolean isBabyGrowthAlarmSwitchOn(String key) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // The baby-growth switch reads off by default, while the period, prepare-pregnancy and
        // avoid-pregnancy switches below read on by default.
        return preferences.getBoolean(BABY_GROWTH_ALARM_SWITCH + key, false);
    }
    
    public void setPeriodAlarmSwitch(String key, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PERIOD_ALARM_SWITCH + key, on).commit();
    }
    
    public boolean isPeriodAlarmSwitchOn(String key) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(PERIOD_ALARM_SWITCH + key, true);
    }
    
    public void setPreparePregnancyAlarmSwitch(String key, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREPARE_PREGNANY_ALARM_SWITCH + key, on).commit();
    }
    
    public boolean isPreparePregnancyAlarmSwitchOn(String key) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREPARE_PREGNANY_ALARM_SWITCH + key, true);
    }
    
    public void setAvoidPregnancyAlarmSwitch(String key, boolean on) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(AVOID_PREGNANY_ALARM_SWITCH + key, on).commit();
    }
    
    public boolean isAvoidPregnancyAlarmSwitchOn(String key) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(AVOID_PREGNANY_ALARM_SWITCH + key, true);
    }
    
    /**
     * Reads any key from the same shared data file, so a caller key equal to one of the constants
     * above returns that value.
     */
    public String getString(String key, String defVal) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        return preferences.getString(key, defVal);
    }
    
    /**
     * Writes into the same file as the typed setters, so a caller key that matches one of the
     * constants above overwrites that value.
     */
    public void putString(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }
    
    public void savePostThreadsAnoymousTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong(POST_THREADS_ANOYMOUS_TIME, time).commit();
    }
    
    public long getPostThreadsAnoymousTime() {
        SharedPreferences preferences = context.getSharedPreferences(NORMAL_DATA_KEY, Context.MODE_PRIVATE);
        // 0 when no anonymous posting time has been saved.
        return preferences.getLong(POST_THREADS_ANOYMOUS_TIME, 0);
    }
}
