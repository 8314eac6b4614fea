/*
 * Helpers for the medal screens: opening a medal's detail screen, showing the achievement-cup
 * dialog, marking a fetched medal list as owned, setting up orange action buttons, and checking a
 * game medal's app and download state. The dialog's share action fetches backend config type 1 and
 * passes its feed download URL to MedalShareUtil. Only showAchievementCupDialog uses instance
 * state, the dialog field that its share callback dismisses. The download check rebuilds a URL
 * from the medal's urlUngot query and compares it with each active download's URI.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal.detail;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalEntity;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalView;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementCupDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.share.util.MedalShareUtil;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;

import java.util.List;

public class MedalLogic {

    /**
     * Holds the most recently shown cup dialog so the share callback can dismiss it; each call to
     * showAchievementCupDialog replaces it.
     */
    private AchievementCupDialog dialog;

	/**
	 * Clears the view's new marker, then opens MedalDetailActivity for a result, passing the medal
	 * under the "data" key that MyMedalActivity.onActivityResult reads back.
	 */
	public static void clickMineMedal(final Activity activity, MedalView medalView) {
		medalView.setNewInvisible();
		Intent intent = new Intent();
		intent.setClass(activity, MedalDetailActivity.class);
		intent.putExtra("from", 0);
		intent.putExtra("data", medalView.getMedalEntity());
		activity.startActivityForResult(intent, 6168);
	}

	public void showAchievementCupDialog(final Activity activity, final MedalEntity medalEntity) {
	    // Avoids attaching a dialog to an activity that is gone or closing.
	    if (activity == null || activity.isFinishing()) {
	        return;
	    }
		dialog = new AchievementCupDialog(activity, medalEntity.getCoin(), medalEntity.getTitle(), 3, new AchievementCupDialog.ICallback() {
            @Override
            public void share() {
                dialog.dismiss();
                shareContent(activity, medalEntity);
            }
        });
		dialog.show();
	}

    private static void shareContent(final Activity activity, final MedalEntity medalEntity) {
        // Config type 1 is cast to BackendCfgMix, and its feed download URL becomes the shared
        // link; on failure only a tip is shown and nothing is shared.
        BackendCfgCenter.getInstance(activity).get(1, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int cfgType, IBackendCfg cfg) {
                BackendCfgMix.Feed wxFeed = ((BackendCfgMix)cfg).getFeed();
                showShareDialog(activity, wxFeed.downloadUrl, medalEntity);
            }

            @Override
            public void onFail(int reason) {
                GmqTip.show(activity, "分享失败啦！");
            }
        });
    }

	private static void showShareDialog(Activity activity, String downloadUrl, MedalEntity shareEntity) {
		MedalShareUtil.startToShare(activity, downloadUrl, shareEntity);
	}

    /**
     * Every medal in this list belongs to the user, so each one is changed in place to owned with
     * STATUS_GET; the list must not be null.
     */
    public static void setMedalsOwned(List<MedalEntity> medalEntityList) {
        for (MedalEntity medalEntity : medalEntityList) {
            medalEntity.setOwned(true);
            medalEntity.setStatus(MedalEntity.STATUS_GET);
        }
    }

    public static void renderFocusTopicBtn(final Activity activity, TextView btnFocus) {
        btnFocus.setBackgroundResource(R.drawable.selector_btn_orange);
        btnFocus.setText("发现热门圈子");

        btnFocus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                TopicClassificationActivity.start(activity, null);
            }
        });
    }

    public static void renderProfileCompleteBtn(final Activity activity, TextView btnFocus) {
        btnFocus.setBackgroundResource(R.drawable.selector_btn_orange);
        btnFocus.setText("完善个人资料");

        btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MineInfoActivity.class);
                activity.startActivityForResult(intent, 16385);
            }
        });
    }

    /**
     * Scans all installed packages for a name equal to the medal's extra field; a null extra never
     * matches, so the result is false.
     */
    public static boolean checkAppInstalled(final Activity activity, MedalEntity medal) {
        List<PackageInfo> apps = activity.getPackageManager().getInstalledPackages(0);
        for (PackageInfo appInfo : apps) {
            if (appInfo.packageName.equals(medal.getExtra())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGameMedal(MedalEntity medal) {
        // Type code 12 marks a game medal; null is never one.
        return medal != null && medal.getType() == 12;
    }

    static boolean isApkDownloading(Activity activity, MedalEntity medalEntity) {
        // Looks only at pending, running or paused downloads and returns true at the first one
        // whose URI matches this medal; the cursor is closed on both exits.
        DownloadManager mDownManager = (DownloadManager) activity
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query mDownQuery = new DownloadManager.Query();
        // pending, running or paused downloads
        mDownQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
        Cursor cursor = mDownManager.query(mDownQuery);
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if (isContainUrl(medalEntity, url)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    private static boolean isContainUrl(MedalEntity medalEntity, String url) {
        Uri uri = Uri.parse(medalEntity.getUrlUngot());
        String query = uri.getQuery();
        // Without url=, &title= and &desc= in the query, no download can match.
        if (query == null || query.indexOf("url=") < 0 || query.indexOf("&title=") < 0 || query.indexOf("&desc=") < 0) {
            return false;
        }
        String apkInfo = (query.indexOf("&title=") < query.indexOf("&desc=") ? query.split("&title=")[0] : query.split("&desc=")[0]) .substring("url=".length());
        if(!apkInfo.equals(url)){
            return false;
        }
        return true;
    }
}
