// Stand-in for the GDT ad SDK's NativeADDataRef (com.qq.e.ads.nativ): one native ad's data.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    boolean isAPP();

    long getDownloadCount();

    int getAdPatternType();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
