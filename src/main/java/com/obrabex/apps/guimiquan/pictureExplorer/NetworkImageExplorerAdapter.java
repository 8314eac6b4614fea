/*
 * Backs a swipeable image viewer. For each page it inflates an item layout and shows a cached
 * thumbnail while the full-size image loads over the network. Once the image arrives, the page
 * shows either the zoomable bitmap or a preview with a button for animated or long pictures. Each
 * NetworkImageExplorerEntity carries URLs, type, size and a load state: this adapter writes state
 * 1 on success and 2 on failure, and the owning dialog reads it to decide whether its menu may
 * open. Taps on a page close the owning dialog. The play buttons open a GifOrLongPicViewDialog,
 * and the adapter keeps at most one of those showing.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonList.tools.GifOrLongPicViewDialog;
import com.obrabex.libs.common.imgZoom.GestureImageView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.VolleyHelper;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Pages are built on demand: each call to instantiateItem inflates a fresh view with fresh
 * listeners, and nothing is recycled between positions.
 */
public class NetworkImageExplorerAdapter extends PagerAdapter {

    private static final String TAG = "NetworkImageExplorerAdapter";

    private Activity activity = null;
    private NetworkImageExplorerDialog dialog = null;
    private ArrayList<NetworkImageExplorerEntity> datas = null;
    /**
     * Holds the last viewer opened from a play button; onPlayBtnClick replaces it only once it is
     * no longer showing, and cancelGifOrLongPicViewDialog closes it.
     */
    private GifOrLongPicViewDialog gifOrLongPicViewDialog;

    private VolleyHelper volleyHelper = null;

    public NetworkImageExplorerAdapter(Activity activity,
                                       NetworkImageExplorerDialog dialog,
                                       ArrayList<NetworkImageExplorerEntity> datas) {
        this.activity = activity;
        this.dialog = dialog;
        this.datas = datas;
        // One loader bound to a named cache; every page's full-size request goes through it.
        volleyHelper = VolleyHelper.getInstance(activity, "obrabex_browser_guimi_cacheImage");
    }

    public NetworkImageExplorerEntity getItem(int index) {
        // Returns null when there is no list; a position outside 0..size-1 throws from
        // ArrayList.get.
        return datas == null ? null : datas.get(index);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_imageviewer_item, container, false);

        initItemView(view, position);

        // The view is added to the container before it is returned; destroyItem later removes this
        // same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View mView = (View) object;
        container.removeView(mView);
    }

    /**
     * Per-page view references, captured only by the listeners of that page; the holder is not
     * stored as a view tag or reused.
     */
    private class ViewHolder {
        ImageView smallImageView;
        GestureImageView bigImageView;
        ImageView bigImageView2;
        ProgressBar progressBar;
        RelativeLayout playLongBtn;
        ImageButton playGifBtn;
        TextView tipsTxt;
    }

    private void initItemView(View view, int index) {
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.smallImageView = (ImageView) view
                .findViewById(R.id.picture_browser_detail_def_img);
        viewHolder.bigImageView = (GestureImageView) view
                .findViewById(R.id.picture_detail_picture);
        viewHolder.bigImageView2 = (ImageView) view
                .findViewById(R.id.picture_detail_picture2);
        viewHolder.progressBar = (ProgressBar) view
                .findViewById(R.id.picture_browser_detail_progress_bar);
        viewHolder.playLongBtn = (RelativeLayout) view
                .findViewById(R.id.picture_browser_detail_show_original);
        viewHolder.playGifBtn = (ImageButton) view
                .findViewById(R.id.picture_browser_detail_play_gif);
        viewHolder.tipsTxt = (TextView) view
                .findViewById(R.id.picture_browser_detail_tips_txt);

        // Both play buttons and the size tip start hidden; only a big-image response in
        // loadBigImage reveals the ones that apply.
        viewHolder.playLongBtn.setVisibility(View.GONE);
        viewHolder.playGifBtn.setVisibility(View.GONE);
        viewHolder.tipsTxt.setVisibility(View.GONE);

        view.findViewById(R.id.picture_browser_detail_progress_text)
                .setVisibility(View.GONE);

        // The page background closes the dialog on a confirmed single tap, or on a lift less than
        // 5 px horizontally from where the touch went down.
        view.setOnTouchListener(new DefImageOnTouchListener());
        view.setOnClickListener(new ItemClick());
        viewHolder.bigImageView2.setOnClickListener(new ItemClick());
        // The zoomable image reacts here only to a confirmed single tap, by closing the dialog.
        viewHolder.bigImageView.setOnTouchListener(new ItemImageOnTouchListener());

        final NetworkImageExplorerEntity entity = getItem(index);

        // 1: big image already loaded
        if (entity.getImageLoadState() != 1) {
            // Skipping the thumbnail when state is 1 means a page built again after being
            // destroyed does not show the placeholder first.
            loadSmallImage(viewHolder.smallImageView, entity);
        }

        // The big image is requested on every page creation, even when the entity was already
        // loaded.
        loadBigImage(viewHolder, entity);
    }

    private void loadSmallImage(final ImageView smallImageView, NetworkImageExplorerEntity entity) {
        SwitchLogger.d(TAG, "loadSmallImage()");
        WebCache webCache = entity.getWebCache();
        // The thumbnail is shown only when the entity has a WebCache that already holds the small
        // URL; otherwise its view is hidden.
        if (webCache != null && webCache.inCache(entity.getSmallUrl())) {
            smallImageView.setVisibility(View.VISIBLE);
            // The image view is passed as the extension object and comes back in onDone, which is
            // how the callback finds its target.
            webCache.get(entity.getSmallUrl(), new WebCache.GetCallback() {
                @Override
                public void onProgress(String id, int progress,
                                       Object extension) {

                }

                @Override
                public void onFail(String id, int errorType, Object extension) {
                }

                @Override
                public void onDone(String id, File file, Object extension) {
                    // With no target view or no file, the placeholder keeps whatever it showed
                    // before.
                    if (extension == null || file == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapUtil.getBitmapForImageViewer(file.getPath(),
                            DeviceInfo.getScreenWidth(activity));
                    ImageView iv = (ImageView) extension;
                    iv.setImageBitmap(bitmap);
                }
            }, smallImageView, false);
        } else {
            smallImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the full-size image. On success it marks the entity loaded and picks the display
     * path by image type; on failure it sets state 2 and shows a toast.
     */
    private void loadBigImage(final ViewHolder viewHolder, final NetworkImageExplorerEntity entity) {
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // State 2 makes the dialog's more button do nothing for this image.
                entity.setImageLoadState(2);

                viewHolder.bigImageView.setVisibility(View.GONE);

                viewHolder.progressBar.setVisibility(View.GONE);
                Tip.show(activity, "加载大图失败");
                SwitchLogger.e(TAG, "加载大图失败，url ＝ " + entity.getBigUrl());

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A response with a null bitmap still sets state 1 and runs the type branch below;
                // only storing the bitmap and hiding the placeholder and spinner wait for a
                // non-null bitmap.
                if (response.getBitmap() != null) {
                    entity.setBigBitmap(response.getBitmap());
                    viewHolder.smallImageView.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                entity.setImageLoadState(1);

                // 1: gif, 2/3: long picture, otherwise a normal picture
                if (entity.getImageType() == 1) {
                    viewHolder.playGifBtn.setVisibility(View.VISIBLE);
                    viewHolder.bigImageView.setVisibility(View.GONE);

                    // Animated and long pictures are previewed in the plain ImageView, whose
                    // drawable later seeds the full viewer in onPlayBtnClick.
                    setGifOrLong(viewHolder, response);
                } else if (entity.getImageType() == 2
                        || entity.getImageType() == 3) {
                    viewHolder.playLongBtn.setVisibility(View.VISIBLE);
                    viewHolder.bigImageView.setVisibility(View.GONE);

                    setGifOrLong(viewHolder, response);
                } else {
                    if (response.getBitmap() != null) {
                        viewHolder.bigImageView.setImageBitmap(response.getBitmap());
                    }

                    viewHolder.bigImageView.setVisibility(View.VISIBLE);
                }

                initTips(viewHolder.tipsTxt, entity);


                // Both buttons get listeners on every response, even while hidden; setting them
                // again replaces the earlier listeners.
                viewHolder.playLongBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MtaNewCfg.count(activity,
                                "v180_pic_origin");
                        onPlayBtnClick(viewHolder.bigImageView2, entity);
                    }
                });
                viewHolder.playGifBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MtaNewCfg.count(activity, "v180_pic_play");
                        onPlayBtnClick(viewHolder.bigImageView2, entity);
                    }
                });

            }

        };

        // The listener above is the only place where the entity's load state and big bitmap are
        // set.
        volleyHelper.loadImage(entity.getBigUrl(), imageListener);

    }

    /**
     * Shows the static preview for animated or long pictures; with a null bitmap the view becomes
     * visible but keeps its previous content.
     */
    private void setGifOrLong(ViewHolder viewHolder, ImageLoader.ImageContainer response) {
        viewHolder.bigImageView2.setVisibility(View.VISIBLE);
        if (response.getBitmap() != null) {
            viewHolder.bigImageView2.setImageBitmap(response.getBitmap());
        }
    }

    private void initTips(TextView tipsTxt, NetworkImageExplorerEntity entity) {
        boolean isNormalImage = entity.getImageType() == 0;
        // NetUtil's network type 1 is treated as wifi, and on wifi the size tip is never shown.
        boolean isWifi = NetUtil.getNetworkType(activity) == 1;
        // The tip appears only for a type other than 0, off wifi, with a non-zero size.
        if (isNormalImage || isWifi || entity.getImageSize() == 0) {
            tipsTxt.setVisibility(View.GONE);
            return;
        }

        tipsTxt.setVisibility(View.VISIBLE);

        String textSize = "";
        // Bytes are integer-divided into KB before the unit is chosen. For example, 524288 bytes
        // gives 512, shown as "512KB". 2000000 bytes gives 1953 KB; since that is at least 1024,
        // 1953/1024 ≈ 1.907 is formatted as "1.91MB". 3145728 bytes gives "3MB", because "#.##"
        // drops trailing zeros. Under 1024 bytes the result is "0KB".
        int size = entity.getImageSize() / 1024;
        if (size >= 1024) {
            float fileSize = (float) size / 1024;
            DecimalFormat df = new DecimalFormat("#.##");
            textSize = df.format(fileSize) + "MB";
        } else {
            textSize = size + "KB";
        }

        String desc = String.format("原图大小%s，建议在wifi网络下查看", textSize);
        tipsTxt.setText(desc);
    }

    /**
     * Closes the owning dialog on click; used for the page root and for the preview image of
     * animated or long pictures.
     */
    private class ItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    /**
     * Touch handling for the page background: wider horizontal moves are returned unconsumed.
     */
    private class DefImageOnTouchListener implements View.OnTouchListener {
        GestureDetector detector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        return true;
                    }

                });

        // x position of the last ACTION_DOWN
        private float defX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the detector reports the event as handled, the manual down/up distance check is
            // skipped.
            if (detector.onTouchEvent(event)) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                defX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float n = event.getX();
                float delta = n - defX;
                // Example: down at x=100 and up at x=103 gives delta 3, which closes the dialog;
                // up at x=140 gives 40 and returns false. Only x is compared, so a vertical drag
                // of any length still counts as a tap.
                if (Math.abs(delta) < 5) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Unlike the page listener, this one has no distance check; the detector's return value is
     * passed straight through.
     */
    private class ItemImageOnTouchListener implements View.OnTouchListener {
        GestureDetector detector = null;

        public ItemImageOnTouchListener() {
            detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }

    /**
     * Opens the full viewer with the preview's current drawable, the original URL and the image
     * type; while a viewer is showing, further clicks are ignored.
     */
    private void onPlayBtnClick(ImageView bigImageView, NetworkImageExplorerEntity entity) {
        SwitchLogger.d(TAG, "onPlayBtnClick()");
        if (gifOrLongPicViewDialog == null || !gifOrLongPicViewDialog.isShowing()) {
            gifOrLongPicViewDialog = new GifOrLongPicViewDialog(
                    activity,
                    bigImageView.getDrawable(),
                    entity.getOriginalUrl(),
                    entity.getImageType());
            gifOrLongPicViewDialog.show();
        }
    }

    /**
     * Does nothing when no viewer was opened or the last one is already closed.
     */
    public void cancelGifOrLongPicViewDialog() {
        if (gifOrLongPicViewDialog != null && gifOrLongPicViewDialog.isShowing()) {
            gifOrLongPicViewDialog.cancel();
        }
    }

}
