/*
 * Holds one Volley request queue and image loader for the whole process. getInstance builds them
 * on first use, and loadImage binds a URL to an ImageView, showing the given resource while
 * loading and on error.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySdk {
    private static VolleySdk volleySdk;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    /**
     * The image cache returns null for every URL and discards every bitmap it is given, so the
     * loader keeps no bitmaps in memory between requests.
     */
    private VolleySdk(Context context) {
        mQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
    }

    /**
     * Only the first caller's context builds the queue; contexts passed on later calls are
     * ignored.
     */
    public static synchronized VolleySdk getInstance(Context context){
        if(volleySdk == null){
            volleySdk = new VolleySdk(context);
        }
        return volleySdk;
    }

    public void loadImage(ImageView imageView, String url, int defaultImgId){
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImgId, defaultImgId);
        imageLoader.get(url, listener);
    }
}
