/*
 * Shows a bottom-anchored dialog with one live-room user's profile and, depending on who is
 * looking, follow, profile, report or mute actions. The constructor builds the views in init and
 * immediately requests the profile. The response is parsed by LiveUserInfoEntity.parse and drawn
 * by render only while the dialog is showing. render picks the action set through
 * getCheckerStatus, which compares the logged-in uid with the shown uid and the anchor id. Report
 * and mute pass through a confirmation dialog and then a request, and a success is recorded in
 * LiveUserIntereactModel so later clicks in the same live room only show a tip.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.ZoneLogic;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveUserInfoDialog extends Dialog {
    /**
     * Tag for the error log written when a report request fails.
     */
    private static final String TAG = LiveUserInfoDialog.class.getSimpleName();
    /**
     * Keys the per-room report and mute records in LiveUserIntereactModel and is sent with report
     * requests.
     */
    private final String liveId;
    private final String uid;
    /**
     * Compared with the logged-in uid to decide whether the viewer is the anchor of this room.
     */
    private final String anchorId;
    private final Context context;
    private View view;
    private TextView nameTxt;
    private ImageView avatarImageView;
    private TextView introTxt;
    private TextView locationTxt;
    private TextView tagTxt;
    private Button closeBtn;
    private FrameLayout focusLayout;
    private Button goUserIndexBtn;
    private TextView focusTxt;
    private TextView opTxt;
    private Callback callback;

    /**
     * init must run before getUserInfoData because the response handler writes into the views init
     * looks up. The handlers drop results while the dialog is not showing, so a response that
     * arrives before show() is ignored.
     */
    public LiveUserInfoDialog(Context context, String liveId, String uid, String anchorId, Callback callback) {
        super(context, R.style.live_user_info_dialog_theme);
        this.context = context;
        this.liveId = liveId;
        this.uid = uid;
        this.anchorId = anchorId;
        this.callback = callback;
        init();
        getUserInfoData();
    }

    /**
     * Sends the logged-in account's auth when there is one and an empty auth otherwise, so guests
     * still get the profile.
     */
    private void getUserInfoData() {
        String auth = "";
        if (LoginBusiness.getInstance().isLogon()) {
            auth = LoginBusiness.getInstance().getAccount().getAuth();
        }
        LiveUserIntereactModel.getUserInfo(uid, auth, new NHttpRequestHelper.Callback<LiveUserInfoEntity>() {
            @Override
            public void onSuccess(LiveUserInfoEntity result) {
                // After dismissal nothing is drawn and no tip is shown. The other request
                // callbacks in this class follow the same pattern.
                if (!isShowing()) {
                    return;
                }
                render(result);
            }

            @Override
            public void onError(int responseCode, JSONObject json) {
                if (!isShowing()) {
                    return;
                }
                GmqTip.show(context, R.string.load_failed_tip);
            }

            @Override
            public LiveUserInfoEntity doParse(JSONObject json) throws JSONException {
                // Profile fields sit under the response's data object, and parse throws
                // JSONException if a required key is missing there.
                return LiveUserInfoEntity.parse(json.getJSONObject("data"));
            }

        });
    }

    /**
     * Makes the window full width, as tall as its content, pinned to the bottom and animated with
     * its own style. The decor padding is cleared so the layout reaches the screen edges.
     */
    private void init() {
        Window window = getWindow();
        View dialog = window.getDecorView();
        dialog.setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.live_user_info_dialog_anim);

        view = LayoutInflater.from(context).inflate(R.layout.live_user_info_dialog, null);
        setContentView(view);

        nameTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_name_txt);
        avatarImageView = (ImageView) view.findViewById(R.id.live_user_info_dialog_avatar_img);
        introTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_intro_txt);
        locationTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_location_txt);
        tagTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_tag_txt);
        focusLayout = (FrameLayout) view.findViewById(R.id.live_user_info_dialog_focus_layout);
        focusTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_focus_txt);
        closeBtn = (Button) view.findViewById(R.id.live_user_info_dialog_close_btn);
        opTxt = (TextView) view.findViewById(R.id.live_user_info_dialog_op_txt);
        goUserIndexBtn = (Button) view.findViewById(R.id.live_user_info_dialog_goto_user_index_btn);
        closeBtn.setOnClickListener(closeClickListener);
        // Action controls start hidden and appear only once render has decided the viewer's role,
        // so until a profile loads nothing but close is clickable.
        hideActionView();

        // A touch outside the dialog and the back key both dismiss it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * updateFocus styles the follow button before renderAction decides whether that button is
     * visible at all.
     */
    private void render(LiveUserInfoEntity data) {
        nameTxt.setText(data.name);
        BitmapLoader.execute(data.avatar, avatarImageView, "type_circle_head");
        renderIntro(data);
        renderLocation(data);
        renderTag(data);
        updateFocus(data.isFocused);
        renderAction(data);
    }

    /**
     * A non-empty intro wins. Otherwise the line is built from the age and the constellation
     * derived from the birthday. For example, age 25 gives 25 plus the age suffix, three spaces,
     * then the constellation. An age of -1 shows a privacy placeholder instead of a number.
     */
    private void renderIntro(LiveUserInfoEntity data) {
        if (!TextUtils.isEmpty(data.intro)) {
            introTxt.setText(data.intro);
            return;
        }
        String constellation = ZoneLogic.getConstellationByDate(data.birthday);
        String age = data.age == -1 ? "保密" : data.age + "岁";
        introTxt.setText(age + "   " + constellation);
    }

    /**
     * Viewer looking at someone else (0) gets report, the profile button, follow and an avatar tap
     * to the profile. An anchor looking at someone else (1) gets mute and follow only. Anyone
     * looking at themselves (2 or 3) gets no actions.
     */
    private void renderAction(LiveUserInfoEntity data) {
        int status = getCheckerStatus();
        switch (status) {
            // 观众窗口
            case 0:
                opTxt.setText("举报");
                opTxt.setOnClickListener(reportClickListener);
                showActionView();
                // The avatar only becomes a link to the profile in the viewer case.
                avatarSetGotoUserIndexListener(data);
                actionSetOnClickListener(data);
                break;
            // 主播窗口
            case 1:
                opTxt.setText("禁言");
                opTxt.setOnClickListener(silentClickListener);
                onlyShowFocus();
                break;
            // 主播看自己
            case 2:
                hideActionView();
                break;
            // 观众看自己
            case 3:
                hideActionView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows all three controls and then hides the profile button again. opTxt stays visible with
     * whatever listener the caller set.
     */
    private void onlyShowFocus() {
        showActionView();
        focusLayout.setOnClickListener(focusClickListener);
        goUserIndexBtn.setVisibility(View.GONE);
    }

    /**
     * Joins label names, each followed by a space, so labels A and B give "A B ". INVISIBLE rather
     * than GONE keeps the row's space when there are no labels.
     */
    private void renderTag(LiveUserInfoEntity data) {
        if (data.labelList == null || data.labelList.isEmpty()) {
            tagTxt.setVisibility(View.INVISIBLE);
            return;
        }
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < data.labelList.size(); i++) {
            tags.append(data.labelList.get(i).getName())
                .append(" ");
        }
        tagTxt.setText(tags.toString());
    }

    /**
     * A missing location object and an empty hometown both show the locating placeholder.
     */
    private void renderLocation(LiveUserInfoEntity data) {
        if (data.location == null) {
            locationTxt.setText("定位中");
            return;
        }
        String distance = "";
        LocationManager locationManager = LocationManager.getInstance();
        // init runs before every read of the last location. If no last location exists, only the
        // hometown is shown.
        locationManager.init(GmqApplication.applicationContext);
        VLocation locLocation = locationManager.getLastLocation();
        // A coordinate of exactly 0.0 on either axis is treated as unknown, and no distance is
        // appended.
        if (locLocation != null && data.location.lat != 0.0 && data.location.lng != 0.0) {
            distance = getDistatce(data.location.lat, locLocation.getLat(), data.location.lng, locLocation.getLon());
        }

        if (TextUtils.isEmpty(data.hometown)) {
            locationTxt.setText("定位中");
        } else {
            // distance may be empty, which leaves the hometown followed by a single space.
            locationTxt.setText(data.hometown + " " + distance);
        }
    }

    // 观众可用按钮监听
    private void actionSetOnClickListener(final LiveUserInfoEntity data) {
        // The listener captures data so the profile screen receives that user's homeStatus.
        goUserIndexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserIndex(data);
            }
        });
        focusLayout.setOnClickListener(focusClickListener);
    }

    private void avatarSetGotoUserIndexListener(final LiveUserInfoEntity data) {
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserIndex(data);
            }
        });
    }

    /**
     * Dismisses first, then tells the caller only when startActivityToZoneMain reports that the
     * profile screen was started.
     */
    private void gotoUserIndex(LiveUserInfoEntity data) {
        dismiss();
        if (ZoneActivity.startActivityToZoneMain(getContext(), uid, 0, data.homeStatus)) {
            callback.goUser();
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            dismiss();
        }
    };

    /**
     * The displayed label doubles as the follow state: a click does nothing once it reads as
     * followed, so updateFocus must keep the text in sync. Guests are sent to login instead of
     * making the request.
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (focusTxt.getText().equals("已关注")) {
                return;
            }
            if (!LoginBusiness.getInstance().isLogon()) {
                if (callback != null) {
                    callback.showLogin();
                }
                return;
            }
            // On success the tip, the button and the caller are updated. The boolean passed back
            // to onSucc is not used.
            AddFocusLogic.clickFocus(getContext(), uid, false, new AddFocusLogic.FocusRequestCallback() {

                @Override
                public void onSucc(boolean isFocused) {
                    if (!isShowing()) {
                        return;
                    }
                    GmqTip.show(getContext(), "关注成功");
                    updateFocus(true);
                    if (callback != null) {
                        callback.onFocused(uid);
                    }
                }

                @Override
                public void onFail(int netCode) {
                    if (!isShowing()) {
                        return;
                    }
                    GmqTip.show(getContext(), "关注失败");
                }

            });
        }
    };

    private View.OnClickListener silentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // A logged-in user gets a confirmation unless the model already records this uid as
            // muted in this live room, in which case only a tip shows.
            if (LoginBusiness.getInstance().isLogon()) {
                if (!LiveUserIntereactModel.hasSilent(liveId, uid)) {
                    showToSilentDialog();
                } else {
                    GmqTip.show(getContext(), "该用户已被禁言");
                }
            } else {
                if (callback != null) {
                    callback.showLogin();
                }
            }
        }
    };

    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as mute: a login check, then a confirmation unless the model already
            // records a report of this uid in this live room.
            if (LoginBusiness.getInstance().isLogon()) {
                if (!LiveUserIntereactModel.hasReport(liveId, uid)) {
                    showToReportDialog();
                } else {
                    GmqTip.show(getContext(), "该用户已被举报");
                }
            } else {
                if (callback != null) {
                    callback.showLogin();
                }
            }
        }
    };

    private void hideActionView() {
        opTxt.setVisibility(View.GONE);
        focusLayout.setVisibility(View.GONE);
        goUserIndexBtn.setVisibility(View.GONE);
    }

    private void showActionView() {
        opTxt.setVisibility(View.VISIBLE);
        focusLayout.setVisibility(View.VISIBLE);
        goUserIndexBtn.setVisibility(View.VISIBLE);
    }

    /**
     * AddFocusLogic.renderFocusBtn draws first, then the branch below sets the background, label
     * and left icon itself. A friend is shown as followed even when isClick is false.
     */
    public void updateFocus(boolean isClick) {
        AddFocusLogic.renderFocusBtn(focusLayout, focusTxt, isClick, MineFriendModel.instance().isFriend(uid));
        if (isClick || MineFriendModel.instance().isFriend(uid)) {
            focusLayout.setBackgroundResource(R.drawable.live_user_info_focused_bg);
            focusTxt.setText("已关注");
            Drawable drawableBack = context.getResources().getDrawable(R.drawable.live_user_info_focused_icon);
            // setCompoundDrawables draws nothing without bounds. Using the intrinsic size keeps
            // the icon unscaled.
            drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth(),
                    drawableBack.getIntrinsicHeight());
            focusTxt.setCompoundDrawables(drawableBack, null, null, null);
        } else {
            focusLayout.setBackgroundResource(R.drawable.live_user_info_focus_bg);
            focusTxt.setText("关注");
            Drawable drawableBack = context.getResources().getDrawable(R.drawable.live_user_info_focus_icon);
            drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth(),
                    drawableBack.getIntrinsicHeight());
            focusTxt.setCompoundDrawables(drawableBack, null, null, null);
        }
    }

    /**
     * Reads the auth without a login check, so it is only reached through the mute listener after
     * its login check. On success the mute is recorded in the model. doParse returns null because
     * the body is not used.
     */
    private void silentUser() {
        LiveUserIntereactModel.silentUser(uid, LoginBusiness.getInstance()
                        .getAccount().getAuth(),
                new NHttpRequestHelper.Callback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (!isShowing()) {
                            return;
                        }
                        GmqTip.show(getContext(), "该用户已被禁言");
                        LiveUserIntereactModel.addToSilentUserSet(liveId, uid);
                    }

                    @Override
                    public void onError(int responseCode, JSONObject json) {
                        if (!isShowing()) {
                            return;
                        }
                        GmqTip.show(getContext(), "禁言失败");
                    }

                    @Override
                    public Object doParse(JSONObject json) throws JSONException {
                        return null;
                    }

                });
    }

    /**
     * Reached only after the report listener's login check, for the same reason as silentUser.
     */
    private void reportUser() {
        LiveUserIntereactModel.reportUser(liveId, uid, LoginBusiness.getInstance()
                        .getAccount().getAuth(),
                new NHttpRequestHelper.Callback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (!isShowing()) {
                            return;
                        }
                        GmqTip.show(getContext(), "该用户已被举报");
                        LiveUserIntereactModel.addToReportUserSet(liveId, uid);
                    }

                    @Override
                    public void onError(int responseCode, JSONObject json) {
                        // Logged before the isShowing check, so the failure is recorded even after
                        // the dialog is dismissed.
                        SwitchLogger.e(TAG, "live report error ret = " + responseCode);
                        if (!isShowing()) {
                            return;
                        }
                        // Response code 38 is handled like a success: the same tip shows and the
                        // pair is recorded, so the report is not offered again.
                        if (responseCode == 38) {
                            GmqTip.show(getContext(), "该用户已被举报");
                            LiveUserIntereactModel.addToReportUserSet(liveId, uid);
                            return;
                        }
                        GmqTip.show(getContext(), "举报失败");
                    }

                    @Override
                    public Object doParse(JSONObject json) throws JSONException {
                        return null;
                    }
                });
    }

    /**
     * Cancelling the confirmation does nothing. Only confirming sends the report.
     */
    private void showToReportDialog() {
        new GmqAlertDialog(getContext(), "确认举报该用户？", "确认", "取消",
                new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        reportUser();
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * The confirmation text warns that a mute cannot be undone. Only confirming sends the request.
     */
    private void showToSilentDialog() {
        new GmqAlertDialog(getContext(), "目前暂不支持解禁，是否确定要禁言该用户？",
                "确认", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                silentUser();
                return true;
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Returns 0 for a viewer looking at someone else, 1 for the anchor looking at someone else, 2
     * for the anchor looking at themselves and 3 for a non-anchor looking at themselves. A null
     * own uid is never the anchor and falls through to 0.
     */
    private int getCheckerStatus() {
        String mineUid = MineInfoModel.instance().getUid();
        if (isAnchor(mineUid)) {
            if (mineUid.equals(uid)) {
                //主播看自己
                return 2;
            } else {
                // 主播窗口
                return 1;
            }
        } else {
            if (mineUid != null && mineUid.equals(uid)) {
                return 3;
            } else {
                // 观众窗口
                return 0;
            }
        }
    }

    /**
     * The parameter shadows the uid field; here it is the viewer's uid.
     */
    private boolean isAnchor(String uid) {
        return uid != null && anchorId.equals(uid);
    }

    /**
     * Takes both latitudes and then both longitudes, and passes them to the helper as lat1, lng1,
     * lat2, lng2. The helper's result is multiplied by 1000 and truncated. Values under 1000 give
     * the within-one-kilometre text, values over 100000 give an empty string, and anything between
     * keeps one decimal by truncation: 2.37 becomes 2370, then 23.7, then 23, then 2.3 plus the
     * kilometre suffix.
     */
    private String getDistatce(double lat1, double lat2, double lng1,
                               double lng2) {
        int distatceFloat = (int) (PostLocationEntity.getDistatce(lat1, lng1,
                lat2, lng2) * 1000);
        if (distatceFloat < 1000) {
            return "1.0公里以内";
        } else if (distatceFloat > 100000) {
            return "";
        } else {
            return (int)((distatceFloat / 1000.0) * 10) / 10.0 + "公里";
        }
    }

    /**
     * onFocused receives the uid after a successful follow, showLogin is called when a guest tries
     * an action, and goUser is called after the profile screen starts.
     */
    public interface Callback {
        void onFocused(String uid);
        void showLogin();
        void goUser();
    }

    /**
     * Fields are private, but the enclosing dialog reads them directly, which Java allows for
     * nested classes.
     */
    public static class LiveUserInfoEntity {
        private String name;
        private String birthday;
        /**
         * A value of -1 is shown as a hidden age by renderIntro.
         */
        private int age;
        private String avatar;
        private String hometown;
        /**
         * Passed unchanged to the profile screen.
         */
        private int homeStatus;
        /**
         * Null when the response carries no loc object.
         */
        private Location location;
        private boolean isFocused;
        private List<LabelEntity> labelList;
        private String intro;

        public LiveUserInfoEntity(String name, String birthday, int age,
                                  String avatar, String hometown, int homeStatus,
                                  Location location, boolean isFocused,
                                  List<LabelEntity> labelList, String intro) {
            this.name = name;
            this.birthday = birthday;
            this.age = age;
            this.avatar = avatar;
            this.hometown = hometown;
            this.homeStatus = homeStatus;
            this.location = location;
            this.isFocused = isFocused;
            this.labelList = labelList;
            this.intro = intro;
        }

        /**
         * Coordinates default to 0.0, which renderLocation treats as unknown.
         */
        public static class Location {
            private double lat;
            private double lng;
        }

        /**
         * Profile fields come from data.userInfo and relationship flags from data.status. Any
         * missing required key throws JSONException, while loc and labels are optional.
         */
        public static LiveUserInfoEntity parse(JSONObject data) throws JSONException {
            JSONObject userInfo = data.getJSONObject("userInfo");
            String name = userInfo.getString("nickname");
            String birthday = userInfo.getString("birth");
            int age = userInfo.getInt("age");
            String avatar = userInfo.getString("icon");
            String hometown = userInfo.getString("hometown");
            String intro = userInfo.getString("about");

            Location location = null;
            if (userInfo.has("loc")) {
                JSONObject locJsonObj = userInfo.getJSONObject("loc");
                location = new Location();
                // lat and lng arrive as strings, and Double.parseDouble throws
                // NumberFormatException rather than JSONException on malformed text.
                location.lat = Double.parseDouble(locJsonObj.getString("lat"));
                location.lng = Double.parseDouble(locJsonObj.getString("lng"));
            }

            // Always non-null after parsing, and empty when labels are absent. Each label is
            // created unselected.
            List<LabelEntity> labelList = new ArrayList<LabelEntity>();
            if (userInfo.has("labels")) {
                JSONArray labelArray = userInfo.getJSONArray("labels");
                for (int i = 0; i < labelArray.length(); i++) {
                    JSONObject labelObj = labelArray.getJSONObject(i);
                    String id = labelObj.getString("id");
                    String labelname = labelObj.getString("name");
                    labelList.add(new LabelEntity(id, labelname, false));
                }
            }

            JSONObject status = data.getJSONObject("status");
            // Only 1 counts as followed; any other value is treated as not followed.
            boolean isFocused = status.getInt("isFollow") == 1;
            int homeStatus = status.getInt("homeStatus");
            LiveUserInfoEntity result = new LiveUserInfoEntity(name, birthday, age,
                    avatar, hometown, homeStatus, location, isFocused, labelList, intro);

            return result;
        }
    }
}
