/*
 * Gates the shop channel's "publish a post" action and builds the intent that leads to the post
 * editor. publishPostBusiness checks, in order, network, login and whether MineInfoModel reports
 * the user as a shop, and stops at the first check that fails. A shop user goes through
 * FunctionControlBusiness.goPostGms with a runnable that starts the target screen. Any other user
 * gets a dialog whose OK starts a MineInfoShopEditActivity register intent built around that same
 * target. The target always comes from toPostIndexFromShop, and callers share one instance from
 * initShopAddPostLogic.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.shop.MineInfoShopEditActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.post.type.PostSortTypeActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class ShopAddPostLogic {
    private final String LOG_TAG = ShopAddPostLogic.class.getSimpleName();
    
    private ShopAddPostLogic() {
        
    }
    private static ShopAddPostLogic shopAddPostLogic = null;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards; the object
     * holds no per-call state, so callers can share it.
     */
    public static ShopAddPostLogic initShopAddPostLogic() {
        if (null == shopAddPostLogic) {
            shopAddPostLogic = new ShopAddPostLogic();
        }
        return shopAddPostLogic;
    }
    
    public void publishPostBusiness(final Activity activity, 
            final String classId, final boolean isTopicPost, final String topicTitle) {
        
        // The network check comes first, so an offline user gets only the tip and never the login
        // dialog.
        if(!NetUtil.isConnected(activity)){
            Tip.show(activity, R.string.network_unavailable_tip);
            return;
        }
        
        if(!LoginBusiness.getInstance().isLogon()){
            GmqLoginDialog.show(activity, null);
            return;
        }
        
        SwitchLogger.d(LOG_TAG, LOG_TAG + " isShop：" + MineInfoModel.instance().isShop());
        // The target intent is built only inside the runnable or the dialog callback, so nothing
        // is constructed unless that path actually proceeds.
        if(MineInfoModel.instance().isShop()) {
            //如果是微代言
            FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {
                @Override
                public void run() {
                    Intent intent = toPostIndexFromShop(activity, classId, isTopicPost, topicTitle);
                    activity.startActivity(intent);
                }
            });
        } else {
            //如果是未认证微代言
            showBusinessDialog(activity, classId, isTopicPost, topicTitle);
        }
    }
    
    //提示认证内容
    private void showBusinessDialog(final Activity activity, final String classId, final boolean isTopicPost, final String topicTitle) {
        String title = activity.getResources().getString(R.string.shop_add_post_tips_title);
        String message = activity.getResources().getString(R.string.phone_register_quit_message);
        String ok = activity.getResources().getString(R.string.phone_register_quit_ok);
        GmqAlertDialog dialog = new GmqAlertDialog(activity, title, message, ok, new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                Intent intent = toPostIndexFromShop(activity, classId, isTopicPost, topicTitle);
                // The register intent is what gets started; the post intent travels inside it as
                // its target instead of being launched directly.
                Intent jumpRegisterIntent = MineInfoShopEditActivity.getJumpRegisterIntentWithTargetIntent(activity, intent);
                activity.startActivity(jumpRegisterIntent);
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        dialog.setCancelble(false);
        dialog.show();
    }
    
    /**
     * Example: isTopicPost true with title "T" gives PostIndexActivity with extras topicTitle="T"
     * and post_add_from_business=true, plus CLEAR_TOP, and classId is ignored. A non-topic call
     * with classId "3" gives post_add_type="3" instead of the title. A null or "" classId returns
     * early with a bare PostSortTypeActivity intent carrying no extras or flags.
     */
    private Intent toPostIndexFromShop(Context context, String classId, boolean isTopicPost, String topicTitle) {
        Intent i = new Intent();
        if(isTopicPost) {
            i.putExtra("topicTitle", topicTitle);
        } else {
           
            if (null == classId) {
                classId = "";
            }
            if (classId.equals("")) {
                i.setClass(context, PostSortTypeActivity.class);
                return i;
            }
            i.putExtra("post_add_type",  classId);
            
        }
        
        i.putExtra("post_add_from_business", true);
        i.setClass(context, PostIndexActivity.class);
        // CLEAR_TOP means that if PostIndexActivity is already in the task, the activities above
        // it are finished rather than a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

}
