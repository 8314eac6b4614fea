package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog for a sticker the user does not own yet. It shows title, description and a square
 * background image. It counts down the remaining time every second. Its action button either
 * shares or joins an activity, depending on getWay. A successful permission request marks the
 * sticker owned and reports through ActionCallback.
 */
public class PhotoStickerCheckStatusDialog {

    private Activity activity;
    private PhotoStickerEntity stickerEntity;
    private Dialog dialog;
    private Button actionBtn;
    private TextView remainTimeTxtView;
    private Timer remainTimer;
    private TimerTask remainTimerTask;
    /**
     * Seconds left, written by the timer thread and read in the posted UI runnable.
     */
    private long remainTime;
    private ActionCallback callback;

    /**
     * onGetPermissionSucc fires once the sticker becomes owned; onUseSticker asks the caller to
     * apply the sticker directly.
     */
    public interface ActionCallback {
        public void onGetPermissionSucc();
        public void onUseSticker(PhotoStickerEntity stickerEntity);
    }

    public PhotoStickerCheckStatusDialog(final Activity activity, PhotoStickerEntity stickerEntity, ActionCallback callback) {
        this.activity = activity;
        this.stickerEntity = stickerEntity;
        this.callback = callback;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_sticker_action, null);

        actionBtn = (Button) view.findViewById(R.id.sticker_action_btn);
        setupBtn(stickerEntity);

        TextView titleView = (TextView) view.findViewById(R.id.sticker_title_view);
        titleView.setText(stickerEntity.getName());
        remainTimeTxtView = (TextView) view.findViewById(R.id.sticker_remain_time_view);
        TextView contentView = (TextView) view.findViewById(R.id.sticker_content_view);
        contentView.setText(stickerEntity.getAbout());
        View closeBtn = view.findViewById(R.id.sticker_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        ImageView bgImgView = (ImageView) view.findViewById(R.id.sticker_background_view);
        BitmapLoader.execute(stickerEntity.getBgImg(), bgImgView, "type_sticker");
        
        // 背景view 的高度设为与宽度相同
        ViewGroup.LayoutParams para = bgImgView.getLayoutParams();
        
        // Makes the background square: screen width minus four dialog margins, e.g. 1080 - 4*30 =
        // 960 px for both width and height.
        int layWidth = DeviceInfo.getScreenWidth(activity) - 4 * activity.getResources().getDimensionPixelSize(R.dimen.sticker_dialog_margin);
        para.height = layWidth;
        bgImgView.setLayoutParams(para);
        
        initDialog(view);
    }

    private void initDialog(View view) {
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.sticker_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
        // Stops the countdown whenever the dialog closes, including through cancel() in the button
        // listeners, so ticks do not keep posting to a hidden view.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(null != remainTimer) {
                    remainTimer.cancel();
                    remainTimer.purge();
                }
            }
        });
    }

    /**
     * getWay 1 shows a share button, and getWay 2 shows a join button. The join label reads "use
     * sticker" without a link and "join activity" with one. Any other value hides the button.
     */
    private void setupBtn(PhotoStickerEntity stickerEntity) {
        if (stickerEntity.getGetWay() == 1) {
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setText("分享使用");
            actionBtn.setOnClickListener(new PopupShareClickListener());
        } else if (stickerEntity.getGetWay() == 2) {
            actionBtn.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(stickerEntity.getLink())) {
                actionBtn.setText("使用贴纸");
            } else {
                actionBtn.setText("参加活动");
            }
            actionBtn.setOnClickListener(new PopupPartInActivityClickListener());
        } else {
            actionBtn.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        // leftTime is in seconds and initTime in milliseconds, so elapsed milliseconds are divided
        // by 1000. E.g. leftTime 3600 with 120000 ms elapsed gives 3480, shown as 剩余58分0秒.
        remainTime = stickerEntity.getLeftTime() - (System.currentTimeMillis() - stickerEntity.getInitTime()) / 1000;
        remainTimeTxtView.setText(transLongRemainTime(remainTime));
        // Status 2 (removed) gets no timer; the button is greyed and disabled instead.
        if(stickerEntity.getStatus() != 2) {
            remainTimerTask = new TimerTask(){
                @Override
                public void run() {
                    // Runs on the Timer thread and clamps at zero. The first run happens at once
                    // (delay 0), so the shown value drops by one second right after opening.
                    remainTime = (remainTime == 0) ? 0 : remainTime - 1;
                    // Posting to the view moves the text and button updates onto the UI thread.
                    remainTimeTxtView.post(new Runnable() {
                        @Override
                        public void run() {
                            remainTimeTxtView.setText(transLongRemainTime(remainTime));
                            // At zero the activity is treated as over: the button turns grey and
                            // stops responding.
                            if(remainTime == 0) {
                                actionBtn.setBackgroundResource(R.drawable.sticker_gray_btn);
                                actionBtn.setOnClickListener(null);
                                actionBtn.setText("活动已结束");
                            }
                        }
                    });
                }
            };
            remainTimer = new Timer();
            remainTimer.schedule(remainTimerTask, 0, 1000);
        } else { // 贴纸下架
            actionBtn.setText("贴纸已下架");
            actionBtn.setBackgroundResource(R.drawable.sticker_gray_btn);
            actionBtn.setOnClickListener(null);
        }
    }

    private class PopupShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Cancelling the dialog also dismisses it, which runs the dismiss listener and stops
            // the timer.
            dialog.cancel();
            MtaNewCfg.count(activity, "v320_shareclick", "tiezhiall");
            showShareDialog();
        }
    }

    private void showShareDialog() {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(stickerEntity.getAbout());
        shareContent.setContent(stickerEntity.getDetail());
        
        // bgImg 没有时，用img
        String bgImgUrl = stickerEntity.getBgImg();
        // Falls back to the sticker image when there is no background image.
        if(TextUtils.isEmpty(bgImgUrl)) {
            bgImgUrl = stickerEntity.getImg();
        }
        // Relative paths get a leading slash if needed and the CDN prefix, e.g. "s/a.png" becomes
        // CDN + "/s/a.png"; full http/https URLs are kept as is.
        if(!bgImgUrl.startsWith("http://") && !bgImgUrl.startsWith("https://")) {
            if (!bgImgUrl.startsWith("/")) {
                bgImgUrl = "/" + bgImgUrl;
            }
            bgImgUrl = ServerCfg.CDN + bgImgUrl;
        }
        shareContent.setImgUrl(bgImgUrl);
        
        shareContent.setTargetUrl(getShareTargetUrl(stickerEntity.getShortId()));
        ShareController shareController = new ShareController(activity, "");
        shareController.setShareContent(shareContent);

        shareController.setShareListener(new ShareListener() {
            @Override
            public void onShareSucc(SharePlatform platform) {
            }

            @Override
            public void onShareFail(SharePlatform platform) {
            }

            @Override
            public void onShareCancel(SharePlatform platform) {
            }

            // Ownership is granted as soon as a platform is picked, without waiting for the share
            // or the server reply. If getStickerPermission(0) later succeeds, onGetPermissionSucc
            // is called again.
            @Override
            public void onShareClick(SharePlatform platform) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                getStickerPermission(0);
                stickerEntity.setIsOwn(1);
                callback.onGetPermissionSucc();
            }
        });
        shareController.showShareBoard();
    }

    /**
     * Produces HOST/sticker/<shortId>?uid=<uid>&app_version=<version name>.
     */
    private String getShareTargetUrl(String shortId) {
        return ServerCfg.HOST + "/sticker/" + shortId + "?uid=" + LoginBusiness.getInstance().getAccount().getUid()
                + "&app_version=" + GmqUtil.getVersionName(activity);
    }

    private class PopupPartInActivityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialog.cancel();
            MtaNewCfg.count(activity, "v320_joinclick", "tiezhiall");
            getStickerPermission(1);
        }
    }

    /**
     * type 0 comes from sharing and type 1 from joining an activity. On success, only type 1 goes
     * further. With no link it uses the sticker through the callback. With a link it opens that
     * link through LinkFactory.
     */
    private void getStickerPermission(final int type) {
        PhotoStickerObtainment.requestStickerPermission(activity, stickerEntity.getId(), 
                new PhotoStickerObtainment.Callback() {
            
            @Override
            public void succ() {
                stickerEntity.setIsOwn(1);
                callback.onGetPermissionSucc();
                if(type == 1) {
                    if(TextUtils.isEmpty(stickerEntity.getLink()) && null != callback) {
                        callback.onUseSticker(stickerEntity);
                    } else {
                        LinkFactory.execute(activity, stickerEntity.getLink());
                    }
                } 
            }
            
            @Override
            public void fail(int statusCode) {
                // 183: 贴纸已下架
                if(statusCode == 183) {
                    // Marking the entity removed makes later status checks reject it without
                    // another request.
                    stickerEntity.setStatus(2);
                    Tip.show(activity, "来晚啦~该贴纸已经下架啦~");
                    return;
                } 
                // Other error codes show a message chosen by the request type; unknown types show
                // nothing.
                switch(type) {
                    case 0:
                        Tip.show(activity, "分享失败啦！");
                        break;
                    case 1:
                        Tip.show(activity, R.string.get_permission_fail);
                        break;
                }
            }
        });
    }
    
    /**
     * Splits seconds into days, hours, minutes and seconds. Leading zero units are dropped, but
     * zeros after the first non-zero unit are kept. E.g. 90061 gives 剩余1天1小时1分1秒 and 3605 gives
     * 剩余1小时0分5秒. Zero or negative input yields "".
     */
    private String transLongRemainTime(long time) {
        if(time < 0) {
            return "";
        } 
        long remainTime = time;
        long secondOfDay = 86400;
        long days = remainTime / secondOfDay;
        long secondForDays = remainTime - days  * secondOfDay;
        long secondOfHour = 3600;
        long hours = secondForDays / secondOfHour;
        long secondForHour = secondForDays - hours * secondOfHour;
        long secondOfMin = 60;
        long minutes = secondForHour / secondOfMin;
        long secondForMinutes = secondForHour - minutes * secondOfMin;
        String remainTimeStr = "" + 
                        ((days == 0) ? "" : (days + "天")) +
                        ((days == 0 && hours == 0) ? "" : hours + "小时") +
                        ((days == 0 && hours == 0 && minutes == 0) ? "" : minutes + "分") + 
                        ((days == 0 && hours == 0 && minutes == 0 && secondForMinutes == 0) ? "" : secondForMinutes + "秒");
        if(remainTimeStr.equals("")) {
            return "";
        }
        return "剩余" + remainTimeStr;
        
    }
}
