/*
 * Handles taps on a follow button for another user. clickFocus runs the tap through a fixed chain
 * of checks, then sends either a follow-removal request or a follow-add request to the server.
 * renderFocusBtn draws the button for a given state. Both requests put the current account's auth
 * token and the target uid into a GET request through NHttpRequestHelper. They report back through
 * FocusRequestCallback with the resulting follow state, so the caller can re-render with
 * renderFocusBtn. No state is kept between calls; every flag comes from the caller or from the
 * singleton models.
 */
package com.obrabex.apps.guimiquan.zone.logic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFocusLogic {
    /**
     * onSucc receives the follow state after the request: false after a removal, true after an
     * add. onFail receives the network code, which GmqTip has already shown as a tip.
     */
    public interface FocusRequestCallback {
        public void onSucc(boolean isFocus);
        public void onFail(int netCode);
    }
    
    /**
     * Checks run in a fixed order and the first match wins: own uid, friend, already followed
     * (which removes), then the two blacklist flags, the two punish statuses and the IP ban, each
     * of which only shows a tip. uid must be non-null because equals is called on it. For example,
     * a user who is not a friend, not followed and in the blacklist only gets the
     * R.string.focus_in_black_list tip, and no request is sent.
     */
    public static void clickFocus(Context context, String uid, boolean isFriend, boolean isOwnerFocus, boolean isOwnerInTotalBlacklist, boolean isInBlackList, FocusRequestCallback callback) {
        if (uid.equals(MineInfoModel.instance().getUid())) {
            Tip.show(context, "不可以关注自己哦");
            return;
        }
        if (isFriend) {
            Tip.show(context, "蜜友默认关注");
            return;
        }
        // Unfollowing skips the blacklist, punish and IP checks, so it runs even when those flags
        // are set.
        if (isOwnerFocus) {
            removeFocus(context, uid, callback);
        } else {
            if (isOwnerInTotalBlacklist) {
                Tip.show(context, R.string.focus_owner_in_total_blacklist);
            } else if (isInBlackList) {
                Tip.show(context, R.string.focus_in_black_list);
            } else {
                // Punish status is read from the singleton in each branch; statuses other than 1
                // and 2 fall through to the IP check.
                if (MineInfoModel.instance().getPunishStatus() == 1) {
                    Tip.show(context, R.string.focus_punish_status_1);
                } else if (MineInfoModel.instance().getPunishStatus() == 2) {
                    Tip.show(context, R.string.focus_punish_status_2);
                }
                else if (MineInfoModel.instance().getIpForbidden() == 1) {
                    Tip.show(context, R.string.user_ip_forbidden);
                }
                else {
                    addFocus(context, uid, callback);
                }
            }
        }
    }
    
    /**
     * Convenience overload that looks up friendship and blacklist membership for uid from the
     * singleton models. It always passes false for the total-blacklist flag, so that tip can only
     * come from the full overload.
     */
    public static void clickFocus(Context context, String uid, boolean isOwnerFocus, FocusRequestCallback callback) {
        clickFocus(context, uid, MineFriendModel.instance().isFriend(uid), isOwnerFocus, false, MBILModel.instance().inBlackList(uid), callback);
    }
    
    /**
     * Public, so callers can unfollow without going through clickFocus; it makes no checks of its
     * own.
     */
    public static void removeFocus(Context context, String uid, FocusRequestCallback callback) {
        // Final copies let the anonymous NHttpRequestHelper callback capture the arguments.
        final Context thisContext = context;
        final FocusRequestCallback thisCallback = callback;
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        requestMap.put("uid", uid);
        
        String url = "/mobi/v6/user/follow_del.json";
        NHttpRequestHelper<Object> requestHelper = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object obj) {
                // callback may be null; the request is still sent and its result is simply
                // dropped.
                if (thisCallback != null) {
                    thisCallback.onSucc(false);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // The response body is not used, so onSuccess always receives null.
                return null;
            }

            @Override
            public void onError(int netCode, JSONObject jsonObject) {
                // The error tip is shown here before onFail, so callers need not show one
                // themselves.
                GmqTip.showWithRet(thisContext, netCode);
                if (thisCallback != null) {
                    thisCallback.onFail(netCode);
                }
            }
        });
        
        requestHelper.startGetting(url, requestMap);
    }

    /**
     * Private, so adding is only reached through clickFocus after every guard has passed. Apart
     * from the URL and the true passed to onSucc, it mirrors removeFocus.
     */
    private static void addFocus(Context context, String uid, FocusRequestCallback callback) {
        final Context thisContext = context;
        final FocusRequestCallback thisCallback = callback;
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        requestMap.put("uid", uid);
        
        String url = "/mobi/v6/user/follow_add.json";
        NHttpRequestHelper<Object> requestHelper = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object obj) {
                if (thisCallback != null) {
                    thisCallback.onSucc(true);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }

            @Override
            public void onError(int netCode, JSONObject jsonObject) {
                GmqTip.showWithRet(thisContext, netCode);
                if (thisCallback != null) {
                    thisCallback.onFail(netCode);
                }
            }
        });
        
        requestHelper.startGetting(url, requestMap);
    }
    
    /**
     * Friends and followed users share the followed look, matching clickFocus, which never sends a
     * request for a friend.
     */
    public static void renderFocusBtn(View focusBtnView, TextView focusTxt, boolean isFriend, boolean isOwnerFocus) {
        if (isFriend || isOwnerFocus) {
            focusBtnView.setBackgroundResource(R.drawable.zone_focus_btn_bg_followed);
            focusTxt.setText("已关注");
            // Zero resource ids clear the compound drawables, removing the plus icon that the
            // other branch sets.
            focusTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            focusBtnView.setBackgroundResource(R.drawable.zone_focus_btn_bg_follow);
            focusTxt.setText("关注");
            focusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zone_focus_add_icon, 0, 0, 0);
        }
    }
}
