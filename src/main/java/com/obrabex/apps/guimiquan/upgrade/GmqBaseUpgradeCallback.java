/*
 * Shows download progress for an app upgrade in a non-cancelable horizontal progress dialog. The
 * dialog is built in the constructor, shown on download start, updated with a percentage and
 * kilobyte counts, and dismissed on completion. exitApp ends the app by killing its own process.
 */
package com.obrabex.apps.guimiquan.upgrade;

import android.app.ProgressDialog;
import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeCallback;

public class GmqBaseUpgradeCallback extends UpgradeCallback {

    private static final String LOG_TAG = GmqBaseUpgradeCallback.class.getSimpleName();
    
    private ProgressDialog _progressDialog;
    
    public GmqBaseUpgradeCallback(Context context) {
        super(context);
        initProgressDialog();
    }
    
    private void initProgressDialog(){
        _progressDialog = new ProgressDialog(getContext());
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Maximum of 100 so onDownloadProgress can pass a whole percentage straight to
        // setProgress.
        _progressDialog.setMax(100);
        _progressDialog.setTitle(getContext().getString(R.string.upgrade_download_progress_dialog_title));
        _progressDialog.setMessage(getContext().getString(R.string.upgrade_download_progress_dialog_msg_initial));
    }
    
    @Override
    public void onDownloadStarted() {
        _progressDialog.show();
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
        // The multiplication stays in long before the int cast; 512000 bytes of 1024000 gives
        // 51200000 / 1024000 = 50.
        int progress = (int)(downloaded * 100 / total);
        _progressDialog.setProgress(progress);
        // Sizes are whole kilobytes of 1024 bytes, truncated, so 1500 bytes shows as 1 K.
        String dialogMsg = String.format("正在下载安装包...\n已下载: %d K\n总大小: %d K", (int)(downloaded / 1024), (int)(total / 1024));
        _progressDialog.setMessage(dialogMsg);
    }

    @Override
    public void onComplete(int reason) {
        _progressDialog.dismiss();
    }

    @Override
    public void exitApp() {
        SwitchLogger.d(LOG_TAG, "implement exitApp");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}
