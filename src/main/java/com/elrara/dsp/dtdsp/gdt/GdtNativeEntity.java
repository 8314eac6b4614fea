/*
 * Wraps one native ad record from the SDK and exposes its text, images and download data through
 * the shared native entity type. It forwards exposure and click reports to the record and stamps a
 * creation time so stale ads can be dropped.
 */
package com.elrara.dsp.dtdsp.gdt;

import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GdtNativeEntity extends AbsNativeEntity {
    private NativeADDataRef adData;
    private long createTime;

    GdtNativeEntity(NativeADDataRef data) {
        adData = data;
        createTime = System.currentTimeMillis();
    }


    @Override
    public String getIcon() {
        return adData.getIconUrl();
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public String getPic() {
        return adData.getImgUrl();
    }

    /**
     * Returns 1 for app ads and 0 otherwise; getBtnText shows its download label for 1 and its
     * details label for anything else.
     */
    public int getAction() {
        return adData.isAPP()?1:0;
    }

    @Override
    public String getBtnText() {
        return getAction()==1?"立即下载":"查看详情";
    }

    @Override
    public int getStarNum() {
        return 5;
    }

    @Override
    public long getDownloadNum() {
        return adData.getDownloadCount();
    }

    @Override
    public boolean isThreeImg() {
        // Ad pattern type 3 is what this entity treats as the three-image layout.
        return adData.getAdPatternType()==3;
    }

    @Override
    public List<String> getThreeImg() {
        return adData.getImgList();
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void onExposured(View container) {
        adData.onExposured(container);
    }

    @Override
    public void onClick(View container) {
        adData.onClicked(container);
    }

    public boolean isAvailable() {
        // An ad stays usable for 30 minutes, which is 30 * 60 * 1000 = 1,800,000 ms after it was
        // constructed.
        return System.currentTimeMillis() - createTime < 30 * 60 * 1000;
    }
}
