/*
 * Renders one grid cell for a background entry and drives its download. render binds the view to
 * an entity, shows the download overlay or the selected mark, sizes and loads the preview, and
 * installs a click handler. The handler selects a downloaded entry, or else starts or cancels a
 * download. The loader listeners check currentEntity and isDownloading, because a recycled view
 * may have moved to another entity or been cancelled before the callbacks arrive.
 */
package com.obrabex.apps.guimiquan.talk.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingProgressListener;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class TalkBackgroundListItemView {
    private RelativeLayout bottomLayout;
    private ProgressBar progressBar;
    private ImageView picImg, downloadTagImg;
    private Activity activity;
    private View view;
    /**
     * Per view. It is cleared when the view is rendered for another item.
     */
    private boolean isDownloading = false;
    /**
     * The entity this view currently shows, compared by reference in render and in the loader
     * callbacks.
     */
    private TalkBackgroundListItemEntity currentEntity;
    private Callback callback;

    interface Callback {
        void onBackgroundSelected(String id);
    }

    public TalkBackgroundListItemView(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(activity).inflate(R.layout.talk_background_reused_list_item, null);
        picImg = (ImageView) view.findViewById(R.id.talk_background_reused_item_img_iv);
        progressBar = (ProgressBar) view.findViewById(R.id.talk_background_reused_item_pb);
        downloadTagImg = (ImageView) view.findViewById(R.id.talk_background_reused_item_download_iv);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.talk_background_reused_item_relative);
    }

    void render(final TalkBackgroundListItemEntity entity) {
        // Items that are not downloaded and not downloading get the download overlay back.
        if (entity != currentEntity) {
            isDownloading = false;
            currentEntity = entity;
        }
        // A downloaded entry hides the overlay, then shows it again with the selected mark if its
        // id is the user's stored choice.
        if (entity.isDownloaded()) {
            bottomLayout.setVisibility(View.GONE);
            setSelectedStatusIfNeed(entity.getId());
        } else if (!isDownloading) {
            resetDownloadStatus();
        }

        // Three equal square cells with four 5dp gaps: on a 1080px-wide screen at 3x density,
        // (1080 - 4*15) / 3 = 340 px.
        int width = (DeviceInfo.getScreenWidth(activity) - 4 * GmqUtil.dp2px(activity, 5)) / 3;
        picImg.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        loadBitmap(entity);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so a download that finished after render makes
                // the next tap select.
                if (entity.isDownloaded()) {
                    callback.onBackgroundSelected(entity.getId());
                    return;
                }
                // 下载中，点击能取消下载
                if (isDownloading) {
                    cancelDownload();
                } else {
                    startDownload(entity);
                }
            }
        });
    }

    /**
     * @param entity 列表条目实体
     */
    private void loadBitmap(TalkBackgroundListItemEntity entity) {
        // An empty id is the built-in default entry, drawn from a bundled resource instead of a
        // url.
        if (TextUtils.isEmpty(entity.getId())) {
            BitmapLoader.executeDrawable(R.drawable.talk_background_default_bg, picImg,
                    "type_round_16");
        } else {
            BitmapLoader.execute(entity.getPreImg(), picImg,
                    "type_round_16");
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Only the flag is cleared. The loader request goes on, and its callbacks return early
        // once they see the flag off.
        isDownloading = false;
        resetDownloadStatus();
    }

    /**
     * 开始下载
     */
    private void startDownload(final TalkBackgroundListItemEntity entity) {
        isDownloading = true;
        // The download icon is hidden while the progress bar fills.
        downloadTagImg.setVisibility(View.GONE);
        BitmapLoader.preExecute(entity.getImg(), new BitmapLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                // A finishing activity gets no file copy and no view update.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The view shows another item now: the download is kept, the view left as it is.
                if (currentEntity != entity) {
                    TalkBackgroundBitmapStorage.copyBitmapFromWebCache(activity, entity.getId(), imageUri);
                    entity.setDownloaded(true);
                    return;
                }
                // A cancelled download updates nothing, not even the stored file.
                if (!isDownloading) {
                    return;
                }
                loadingComplete(entity, imageUri);
            }
        }, new BitmapLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (!isDownloading || currentEntity != entity) {
                    return;
                }
                progressUpdate(current, total);
            }
        });
    }

    private void loadingComplete(TalkBackgroundListItemEntity entity, final String url) {
        // The flag is cleared and the entity marked downloaded, so later clicks select instead of
        // cancelling.
        isDownloading = false;
        bottomLayout.setVisibility(View.GONE);
        TalkBackgroundBitmapStorage.copyBitmapFromWebCache(activity, entity.getId(), url);
        entity.setDownloaded(true);
    }

    private void progressUpdate(int current, int total) {
        // Float division scales the fraction to the bar's maximum: 300 of 1200 bytes with a max of
        // 100 gives 25.
        int value = (int) (((float) current / total) * progressBar.getMax());
        progressBar.setProgress(value);
    }

    private void setSelectedStatusIfNeed(final String id) {
        SharedPerferencesUtils sp = SharedPerferencesUtils.initPerferencesUtils(activity);
        String myUid = LoginBusiness.getInstance().getAccount().getUid();
        String talkBackgroundId = sp.getTalkBackground(myUid);
        if (talkBackgroundId.equals(id)) {
            setSelectedStatus();
        }
    }

    private void setSelectedStatus() {
        // The selected state fills the bar and swaps the icon to the selected mark.
        progressBar.setProgress(progressBar.getMax());
        downloadTagImg.setImageResource(R.drawable.wallpaper_selected);
        downloadTagImg.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void resetDownloadStatus() {
        // The download state shows an empty bar and the download icon, with the overlay visible.
        progressBar.setProgress(0);
        downloadTagImg.setImageResource(R.drawable.wallpaper_download);
        downloadTagImg.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    View getView() {
        return view;
    }
}
