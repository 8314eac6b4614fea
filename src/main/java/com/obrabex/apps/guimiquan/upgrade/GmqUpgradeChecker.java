/*
 * Runs a user-started upgrade check through one shared instance. check fetches the upgrade config,
 * builds an UpgradeParam from it and the installed version name, then hands it to
 * GmqUpgradeManager. A _isChecking flag turns repeat calls into a tip while a fetch is in flight.
 * The flag is cleared in both the success and failure callbacks before anything else. The inner
 * callback skips its dialog work once the starting activity is finishing.
 */
package com.obrabex.apps.guimiquan.upgrade;

import android.app.Activity;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.upgrade.UpgradeManager;
import com.obrabex.libs.upgrade.UpgradeParam;

public class GmqUpgradeChecker {
    
    /**
     * Set just before the config request and cleared in its two callbacks; while true, check only
     * shows a tip and returns.
     */
    private boolean _isChecking = false;
    private static GmqUpgradeChecker _instance = null;
    
    public static synchronized GmqUpgradeChecker getInstance() {
        if (_instance == null) {
            _instance = new GmqUpgradeChecker();
        }
        return _instance;
    }
    
    private GmqUpgradeChecker() {}
    
    /**
     * Wraps the progress-dialog callback so that none of the three download callbacks touch the
     * dialog after the activity is finishing, including the dismiss in onComplete.
     */
    private class CheckUpgradeCallback extends GmqBaseUpgradeCallback {

        private Activity _activity;
        
        public CheckUpgradeCallback(Activity activity) {
            super(activity);
            _activity = activity;
        }

        @Override
        public void onDownloadStarted() {
            if (_activity.isFinishing()) {
                return;
            }
            super.onDownloadStarted();
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            if (_activity.isFinishing()) {
                return;
            }
            super.onDownloadProgress(downloaded, total);
        }

        @Override
        public void onComplete(int reason) {
            if (_activity.isFinishing()) {
                return;
            }
            super.onComplete(reason);
        }

        @Override
        public void onLatestVersion() {
            super.onLatestVersion();
            Tip.show(_activity, R.string.upgrade_tip_latest_version);
        }
        
    }
    
    public void check(final Activity activity) {
        if (_isChecking) {
            GmqTip.showAndCoverIfNeed(activity, "正在检测升级中...");
            return;
        }
        GmqTip.showAndCoverIfNeed(activity, "开始检测升级...");
        _isChecking = true;
        new UpgradeBusiness(activity).getUpgradeCfg(new UpgradeBusiness.GetCfgCallback() {
            
            @Override
            public void onSucc(UpgradeBusiness.UpgradeCfg cfg) {
                // Cleared before the activity checks, so a result that arrives after the activity
                // has gone still allows a later check.
                _isChecking = false;
                // A BaseActivity is also treated as gone when its own isFinished reports so.
                if (activity.isFinishing() || 
                        (activity instanceof BaseActivity && ((BaseActivity)activity).isFinished())) {
                    return;
                }
                UpgradeBusiness.Version version = cfg.version;
                // Pairs the installed version name with the config's lowest and highest versions,
                // APK URL and detail text; how these are compared is left to UpgradeManager.check.
                UpgradeParam param = new UpgradeParam(
                        ActivityUtil.getCurrentVersionName(activity),
                        version.lowest, 
                        version.highest,
                        version.apkUrl,
                        version.detail
                );
                UpgradeManager upgradeManager = new GmqUpgradeManager(activity, param, new CheckUpgradeCallback(activity));
                upgradeManager.check();
            }
            
            @Override
            public void onFail(int errCode) {
                _isChecking = false;
                if (activity.isFinishing()) {
                    return;
                }
                
                // A failed config fetch shows the same latest-version tip as an up-to-date result;
                // only isFinishing is checked on this path.
                GmqTip.showAndCoverIfNeed(activity, R.string.upgrade_tip_latest_version);
            }
        });
    }
}
