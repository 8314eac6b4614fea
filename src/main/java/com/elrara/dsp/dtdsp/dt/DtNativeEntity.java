/*
 * Wraps one DtAdItem as a native ad for a given view type. Text and image fields come from the
 * item, while rating, download count, creation time and three-image data are fixed values.
 * Exposure and click events are reported through DtReporter, and a click then downloads an APK or
 * opens an H5 page, depending on the item's action.
 */
package com.elrara.dsp.dtdsp.dt;

import android.text.TextUtils;
import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.util.download.ApkDownloader;
import com.elrara.dsp.dtdsp.util.h5.DspH5Activity;

import java.util.ArrayList;
import java.util.List;

public class DtNativeEntity extends AbsNativeEntity {
    private DtAdItem adItem;
    /**
     * Ad type sent with each report, the same key the cache queued this entity under.
     */
    private int viewType;

    public DtNativeEntity(DtAdItem adItem, int viewType) {
        this.adItem = adItem;
        this.viewType = viewType;
    }

    @Override
    public String getIcon() {
        return adItem.getIcon();
    }

    @Override
    public String getTitle() {
        return adItem.getTitle();
    }

    @Override
    public String getDesc() {
        return adItem.getDesc();
    }

    @Override
    public int getStarNum() {
        return 5;
    }

    @Override
    public String getPic() {
        return adItem.getPicture();
    }

    public int getAction() {
        return adItem.getAction();
    }

    @Override
    public long getDownloadNum() {
        return -1;
    }

    @Override
    public String getBtnText() {
        // Example: action 1 with an empty btn_text gives the download label, and action 0 or any
        // other value gives the details label; a non-empty btn_text always wins.
        String defaultText = getAction() == 1 ? "立即下载" : "查看详情";
        return !TextUtils.isEmpty(adItem.getBtnText()) ? adItem.getBtnText() : defaultText;
    }

    @Override
    public long getCreateTime() {
        return 0;
    }

    @Override
    public List<String> getThreeImg() {
        return new ArrayList<>();
    }

    @Override
    public void onExposured(View view) {
        reportAction(view, "show");
    }

    @Override
    public void onClick(View view) {
        reportAction(view, "click");
        // The click is reported before the action runs. Action 1 downloads link as an APK named by
        // app_name, action 0 opens link in DspH5Activity, and any other action only reports.
        if (getAction() == 1) {
            ApkDownloader.download(view.getContext(), adItem.getLink(), adItem.getAppName(), "");
        } else if (getAction() == 0) {
            DspH5Activity.start(view.getContext(), adItem.getLink(), "");
        }
    }

    private void reportAction(View view, String action) {
        DtReporter.report(view.getContext(), adItem.getId(), viewType, action);
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isThreeImg() {
        return false;
    }
}
