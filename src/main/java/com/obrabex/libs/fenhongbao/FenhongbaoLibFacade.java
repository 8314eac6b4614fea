/*
 * Opens FenhongbaoActivity with the given CMS URL, silently doing nothing when the activity is
 * null or the URL is empty.
 */
package com.obrabex.libs.fenhongbao;

import android.app.Activity;
import android.text.TextUtils;

public class FenhongbaoLibFacade {

    public static void start(Activity activity, String cmsUrl) {
        
        if (activity == null) {
            return;
        }
        
        if (TextUtils.isEmpty(cmsUrl)) {
            return;
        }
        FenhongbaoActivity.start(activity, cmsUrl);
    }
}
