/*
 * Keeps a horizontal strip of icons for the friends picked so far: each call to
 * addImageViewToHorizontalScrollView makes an icon tagged with its list position, loads its
 * picture through a CachedImageLoader created on first use, appends it to checkedView and scrolls
 * the strip to its end. Tapping an icon removes it, hides the strip once it is empty and passes
 * the view to the listener given to setOnCheckedIconClick, so that listener must be set before any
 * icon is tapped. The static removeCheckedView lets callers drop an icon by position, and
 * getCheckFriendIds reads uids from the map shared with the caller.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AddFriendsLogic {
    
    /**
     * Held by reference from the constructor and only read here, so entries the caller adds or
     * removes show up in getCheckFriendIds; LinkedHashMap keeps the uids in insertion order.
     */
    private LinkedHashMap<Integer, AddressBookData> positionMapId;
    private LinearLayout checkedView;
    private HorizontalScrollView checkedScrollView;
    private Activity activity;
    private WebCache webCache;
    private CachedImageLoader _imageLoader;
    
    public interface OnCheckedIconClick {
        public void onClick(View view);
    }
    
    public AddFriendsLogic(Activity activity, WebCache webCache, HorizontalScrollView horizontalScrollView, LinearLayout horizentalLinearLayout, LinkedHashMap<Integer, AddressBookData> positionMapId) {
        this.activity = activity;
        this.webCache = webCache;
        this.checkedScrollView = horizontalScrollView;
        this.checkedView = horizentalLinearLayout;
        this.positionMapId = positionMapId;
    }
    
    
    public void addImageViewToHorizontalScrollView(int pos, AddressBookData addressBookData) {
        showCheckedScrollView();
        ImageView imageView = new ImageView(activity);
        // The position is stored as the tag so removeCheckedView can later find this icon by
        // position.
        imageView.setTag(pos);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.bg_4);
        
        int width = activity.getResources().getDimensionPixelSize(R.dimen.chat_head_icon_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        // Margins are raw pixels, while the size comes from a dimension resource and so scales
        // with screen density.
        params.setMargins(6, 6, 6, 6);
        imageView.setLayoutParams(params);
        // Each icon gets its own listener instance, so the double-tap guard below applies per
        // icon.
        imageView.setOnClickListener(new CheckedIconClick());
        setImage(imageView, addressBookData.getIconURL());
        checkedView.addView(imageView);
        scrollViewToRight();
    }
    
    private class CheckedIconClick implements View.OnClickListener {
        
        /**
         * Time of the last accepted tap in milliseconds; 0 lets the first tap through.
         */
        private long beforeTime = 0;
        
        @Override
        public void onClick(View v) {
            long curTime = System.currentTimeMillis();
            // Ignores taps within 500 ms of the last accepted one: a tap at 1000 after one
            // accepted at 700 is dropped and beforeTime stays 700, so a tap at 1201 is accepted.
            if (curTime - beforeTime <= 500) {
                return;
            }
            beforeTime = curTime;
            if (v == null) {
                return;
            }
            checkedView.removeView(v);
            // Hiding only when the last icon is gone keeps the strip visible while any selection
            // remains.
            if (checkedView.getChildCount() == 0) {
                hideCheckedScrollView();
            }
            onCheckedIconClick.onClick(v);
        }
        
    }
    
    /**
     * Removes only the first child whose tag equals pos and leaves the rest; the cast needs every
     * child checked before the match to carry an Integer tag, as
     * addImageViewToHorizontalScrollView sets.
     */
    public static void removeCheckedView(ViewGroup parentView, int pos) {
        View childView;
        for (int i = 0; i < parentView.getChildCount(); ++i) {
            childView = parentView.getChildAt(i);
            if ((Integer)childView.getTag() == pos) {
                parentView.removeViewAt(i);
                break;
            }
        }
    }
    
    public void setImage(final ImageView imageView, String url) {
        // One loader is created on first use and reused for every later icon.
        if (_imageLoader == null) {
            _imageLoader = new CachedImageLoader();
        }
        _imageLoader.loadImage(url, webCache, new CachedImageLoader.Callback() {

            @Override
            public void onSucc(String url, Bitmap bmp) {
                if (imageView == null) {
                    return;
                }
                // A null bitmap leaves the icon showing only its bg_4 background; failures and
                // progress are ignored.
                if (bmp != null) {
                    imageView.setImageBitmap(BitmapHelper.createCircleImage(bmp));
                }
            }

            @Override
            public void onFail(String url) {
                    
            }

            @Override
            public void onProgress(String url, int percent) {
                    
            }

        });
    }
    
    public void scrollViewToRight() {
        // Posting runs the scroll on a later turn of this thread's message loop instead of inside
        // this call, so fullScroll works after the icon just added has been handed to the layout.
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                checkedView.invalidate();
                checkedScrollView.invalidate();
                checkedScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        
    }
    
    public ArrayList<String> getCheckFriendIds() {
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        if (positionMapId == null || positionMapId.size() == 0) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>();
        Iterator<Integer>  iter = positionMapId.keySet().iterator();
        while (iter.hasNext()) {
            // Each map entry contributes its uid once, in the map's insertion order.
            ids.add(positionMapId.get(iter.next()).getUid());
        }
        return ids;
        
    }
    
    public void hideCheckedScrollView() {
        checkedScrollView.setVisibility(View.GONE);
    }
    
    public void showCheckedScrollView() {
        checkedScrollView.setVisibility(View.VISIBLE);
    }
    
    public void setOnCheckedIconClick(OnCheckedIconClick onCheckedIconClick) {
        this.onCheckedIconClick = onCheckedIconClick ;
    }
    
    private OnCheckedIconClick onCheckedIconClick;
    
}
