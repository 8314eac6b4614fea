/*
 * Returns the chosen strings to the caller as an "image_paths" string-list extra under result code
 * 4100, then finishes the activity.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoSelectedStrategy implements IPhotoSelectedStrategy {
    @Override
    public void excute(Activity activity, ArrayList<String> list) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("image_paths", list);
        activity.setResult(4100, intent);
        activity.finish();
    }

    private static final long serialVersionUID = 1L;
}
