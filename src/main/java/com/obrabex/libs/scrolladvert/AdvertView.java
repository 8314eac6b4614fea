/*
 * Self-contained advert carousel: an AdvertGallery with an AdvertProgress dot row on top. Callers
 * use the setters, then call start. start builds both views once, attaches the adapter, registers
 * with AdvertPlayCenter when there are at least two adverts, and starts the auto-scroll timer.
 * play and stop are the observer hooks AdvertPlayCenter calls. close stops the timer and
 * unregisters.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class AdvertView extends FrameLayout implements AdvertPlayCenter.IAdvertObserver {
    
    private AdvertGallery advertGallery;
    private AdvertProgress advertProgress;
    private long interval = 0;
    private int advertWidth = 0;
    private int advertHeight = 0;
    private int progressPointDefault = 0;
    private int progressPointSelected = 0;
    private AdvertGalleryAdapter advertGalleryAdapter;
    /**
     * Taken from the adapter's getSize and used as the modulus that maps gallery positions onto
     * adverts.
     */
    private int advertNum = 0;
    private int gravity = -1;
    private AdvertSelectedCallback callback = null;
    /**
     * 0 means "use the context's hash code"; setHashCode must run before start to take effect.
     */
    private int hashCode;
    
    public AdvertView(Context context) {
        super(context);
        init();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Forces full width and content height on every measure, regardless of what the parent
        // set.
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.setLayoutParams(layoutParams);
    }
    
    private void init() {
        interval = 5000;
        advertWidth = 640;
        advertHeight = 335;
        progressPointDefault = android.R.drawable.presence_invisible;
        progressPointSelected = android.R.drawable.presence_online;
        advertGalleryAdapter = new AdvertGalleryAdapter(getContext(),
                new ArrayList<>());
        advertNum = 0;
        callback = null;
    }
    
    public void setInterval(long interval) {
        this.interval = interval;
    }
    
    public void setAdvertSize(int advertWidth, int advertHeight) {
        this.advertWidth = advertWidth;
        this.advertHeight = advertHeight;
    }
    
    public void setProgressPoint(int progressPointDefault,
            int progressPointSelected) {
        this.progressPointDefault = progressPointDefault;
        this.progressPointSelected = progressPointSelected;
    }
    
    public void setGalleryAdapter(AdvertGalleryAdapter advertGalleryAdapter) {
        this.advertGalleryAdapter = advertGalleryAdapter;
        if(this.advertGalleryAdapter == null) {
            this.advertGalleryAdapter = new AdvertGalleryAdapter(getContext(),
                    new ArrayList<>());
        }
        this.advertNum = this.advertGalleryAdapter.getSize();
    }
    
    public void setCallback(AdvertSelectedCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Interval, size, dot images and gravity are read only when the views are first created.
     * Setting them after the first start does not change the existing views.
     */
    public void start() {
        initViews();
        addObserver();
        play();
    }
    
    private void initViews() {
        initGallery();
        initProgress();
        setViews();
    }
    
    private void initGallery() {
        if(advertGallery != null) {
            return;
        }
        int screenWidth = DeviceInfo.getScreenWidth(getContext());
        // Keeps the advert's aspect ratio at full screen width. With 640x335 on a 1080-pixel
        // screen, 335*1080/640 = 565.3125, which becomes 565.
        int screenHeight = (int) (advertHeight * screenWidth * 1.0f / advertWidth);
        advertGallery= new AdvertGallery(getContext(), interval, screenWidth, screenHeight);
        advertGallery.setFadingEdgeLength(0);
        advertGallery.setSpacing(0);
        advertGallery.setSoundEffectsEnabled(false);
        advertGallery.setHapticFeedbackEnabled(false);
        advertGallery.setOnItemSelectedListener(new OnAdvertItemSelectedListener());
        this.addView(advertGallery, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
    }
    
    private void initProgress() {
        if(advertProgress != null) {
            return;
        }
        advertProgress= new AdvertProgress(getContext(), progressPointDefault, progressPointSelected);
        // -1 means no gravity was set, so the progress bar keeps its own BOTTOM|CENTER_HORIZONTAL.
        if(gravity != -1) {
            advertProgress.setGravity(gravity);
        }
        this.addView(advertProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                Gravity.BOTTOM ));
    }
    
    private void setViews() {
        // With no adverts both views are hidden and no adapter is attached.
        if(advertNum <= 0) {
            advertGallery.setVisibility(GONE);
            advertProgress.setVisibility(GONE);
            return;
        }

        advertGallery.setAdapter(advertGalleryAdapter);
        if (advertNum > 1) {
            // start near the middle of the virtual range, aligned to the first advert
            int position = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % advertNum;
            advertGallery.setSelection(position);
            // A single advert gets no dots and, through addObserver and startTimer, no
            // auto-scroll.
            advertProgress.setLength(advertNum);
        }
    }

    public void setProgressGravity(int gravity) {
        this.gravity = gravity;
    }
    
    private class OnAdvertItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            if (advertNum == 0) {
                return;
            }

            // Raw gallery positions are reduced modulo the advert count, so both the dots and the
            // callback see a value from 0 to advertNum-1.
            advertProgress.setPosition(position % advertNum);
            if (callback != null) {
                callback.onItemSelected(parent, view, position % advertNum, id);
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    @Override
    public void stop() {
        if(advertGallery != null) {
            advertGallery.cancelTimer();
        }
    }
    
    private void addObserver() {
        // A single advert never scrolls, so it is not registered.
        if(this.advertNum <= 1) {
            return;
        }
        
        if(hashCode == 0) {
            hashCode = getContext().hashCode();
        }
        
        AdvertPlayCenter.add(hashCode, this);
    }
    
    @Override
    public void play() {
        if(advertGallery != null) {
            advertGallery.startTimer(this.advertNum);
        }
    }

    public static interface AdvertSelectedCallback{
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id);
    }

    public void close() {
        this.stop();
        // Unlike AdvertPlayCenter.close(int), this removes only this view from its group; other
        // views under the same key stay registered.
        AdvertPlayCenter.close(this);
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }
    
}
