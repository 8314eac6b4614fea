/*
 * Shows one baby picture page: it loads the day's image, stretches it to screen width and overlays
 * tappable points that each open a popup message. onCreate reads the entity from the arguments,
 * and onCreateView finds the views, sets isInited and calls render; render shows loading until
 * both an entity and the views exist, then starts the bitmap load. When the bitmap arrives, the
 * layout is resized, one DrawElement and one BabyPicturePopMsgView are built per popup entity, and
 * the elements go to the image view. popMsgViewLs is shared by every tap, touch-down,
 * dismissAllPopup and onDestroy so that at most one popup stays open, while the tips view switches
 * among loading, error and data states.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view.DrawElement;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view.OnClickListener;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view.SizeAwareImageView;
import com.obrabex.apps.guimiquan.find.pregnancy.babyVideo.BabyVideoActivity;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class BabyPictureFragment extends BaseFragment {
    private BabyPictureEntity babyPictureEntity;

    private SizeAwareImageView sizeAwareImg;
    private View playVideoBtn;
    /**
     * One popup per popup point, appended each time the image finishes loading; every open or
     * close path iterates it to close the others.
     */
    private List<BabyPicturePopMsgView> popMsgViewLs = new ArrayList<BabyPicturePopMsgView>();
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    /**
     * Set by the host; called from the error tips' retry action with the current day count, or -1
     * when no entity is known.
     */
    private ErrorActionCallback errorActionCallback;

    /**
     * Becomes true only after onCreateView has found the views; until then render just shows
     * loading and returns.
     */
    private boolean isInited = false;

    /**
     * Set through setShowPopupPointWhenBitmapLoaded; when true, the first point is clicked
     * automatically once the image has loaded.
     */
    private boolean isShowPopuPointWhenBitmapLoaded = false;



    public interface ErrorActionCallback {
        void onErrorAction(int curPregDaysCnt);
    }


    /**
     * The entity and id go into the arguments bundle, so the system can restore them when it
     * recreates the fragment; getUniqueId and render read them back from there.
     */
    public static BabyPictureFragment create(BabyPictureEntity babyPictureEntity, long uniqueId) {
        BabyPictureFragment res = new BabyPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_BabyPictureEntity", babyPictureEntity);
        bundle.putLong("BUNDLE_KEY_BABY_PICTURE_UNIQUE_ID", uniqueId);
        res.setArguments(bundle);
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // Null when the bundle carried no entity; render retries the same lookup later.
        babyPictureEntity = (BabyPictureEntity)getArguments().getSerializable("bundle_key_BabyPictureEntity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.baby_picture_info_layout, container, false);
        initView(root);
        // Set before render so that render, now seeing the views in place, proceeds to load the
        // image instead of stopping at loading.
        isInited = true;
        render();
        return root;
    }

    private void initView(View root) {
        sizeAwareImg = (SizeAwareImageView)root.findViewById(R.id.baby_picture_info_baby_size_aware_img);

        playVideoBtn = root.findViewById(R.id.baby_picture_info_baby_play_video_btn);
        playVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (babyPictureEntity == null) {
                    return;
                }
                BabyVideoActivity.start(getActivity(), babyPictureEntity.getBabyVideoEntity());
            }
        });
        // Below API level 14 the button is hidden, so BabyVideoActivity is never started from here
        // on those devices.
        if (Build.VERSION.SDK_INT < 14) {
            playVideoBtn.setVisibility(View.GONE);
        }

        View imgContainer = root.findViewById(R.id.baby_picture_info_baby_pic_img_container);
        // On touch-down anywhere in the image container, every open popup is closed; returning
        // false lets the container's own touch handling still run.
        imgContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (BabyPicturePopMsgView popMsgView : popMsgViewLs) {
                        if (popMsgView.isShowing()) {
                            popMsgView.dismiss();
                        }
                    }
                    break;
                }
                return false;
            }
        });

        View dataTipsContainer = root.findViewById(R.id.baby_picture_info_baby_pic_tips_container);
        initDataTips(dataTipsContainer);
    }

    private void initDataTips(View container) {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(container);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Text shown when the tips view is in its empty state.
        pageDataTipsViewBusiness.setNullTips("还没有宝宝的图片哟\n等会儿再来看看吧");
        // Retry from the error state: with no callback registered nothing happens, not even the
        // loading state; otherwise loading is shown before the host is asked to reload.
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                if (errorActionCallback == null) {
                    return;
                }
                if (babyPictureEntity != null) {
                    showLoading();
                    errorActionCallback.onErrorAction(babyPictureEntity.getPregnantDaysCnt());
                } else {
                    showLoading();
                    errorActionCallback.onErrorAction(-1);
                }
            }

        });
    }

    /**
     * Before onCreateView this only stores the entity, because render stops early while isInited
     * is false.
     */
    void setData(BabyPictureEntity babyPictureEntity) {
        this.babyPictureEntity = babyPictureEntity;
        render();
    }

    public void render() {
        // Falls back to the arguments when neither onCreate nor setData supplied an entity.
        if (babyPictureEntity == null) {
            babyPictureEntity = (BabyPictureEntity)getArguments().getSerializable("bundle_key_BabyPictureEntity");
        }
        SwitchLogger.d("Mtw", "babyPictureEntity:" + babyPictureEntity + " isInited:" + isInited);
        if (babyPictureEntity != null) {
            SwitchLogger.d("Mtw", "babyPictureEntity days cnt:" + babyPictureEntity.getPregnantDaysCnt());
        }
        if (babyPictureEntity == null || !isInited) {
            showLoading();
            return;
        }
        renderBabyImg();
    }

    private void getBabyPicture() {
        // The listener drives the tips view: loading when the load starts, error on failure,
        // hidden on success; the success path then sizes the view and builds the points.
        BitmapLoader.execute(babyPictureEntity.getBabyImg(), sizeAwareImg, "type_no_default_image", new BitmapLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                showLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                showError();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                showData();

                // The bitmap is set here directly, and the size change below relies on the width
                // and height stored in the entity rather than on the bitmap.
                sizeAwareImg.setImageBitmap(loadedImage);
                float scaleX = 1.0f;
                if (babyPictureEntity.getBabyImgW() != 0) {
                    // Divided as floats so the ratio keeps its fraction: a 720 px screen and
                    // 480 px image give 1.5.
                    scaleX = (float) DeviceInfo.getScreenWidth(getActivity()) / babyPictureEntity.getBabyImgW();
                    // Multiplying before dividing keeps integer precision: an 800 px tall, 480 px
                    // wide image on a 720 px screen gives 800 * 720 / 480 = 1200.
                    int newH = babyPictureEntity.getBabyImgH() * DeviceInfo.getScreenWidth(getActivity()) / babyPictureEntity.getBabyImgW();
                    sizeAwareImg.getLayoutParams().height = newH;
                    sizeAwareImg.getLayoutParams().width = DeviceInfo.getScreenWidth(getActivity());
                    // Assigning the params back makes the view request a new layout with the
                    // changed size.
                    sizeAwareImg.setLayoutParams(sizeAwareImg.getLayoutParams());
                }
                // Guards against a non-positive ratio so points are never collapsed onto the
                // origin.
                if (scaleX <= 0.0f) {
                    scaleX = 1.0f;
                }

                // Popup coordinates are in the entity's image pixels; each element is scaled by
                // scaleX in renderPopupCirclePoint so it lines up with the stretched image.
                List<BabyPicturePopMsgEntity> popupEntitys = babyPictureEntity.getBabyPicturePopMsgLs();
                List<DrawElement> drawElements = new ArrayList<DrawElement>();
                for (int i = 0; i < popupEntitys.size(); i++) {
                    BabyPicturePopMsgEntity entity = popupEntitys.get(i);
                    BabyPicturePopMsgView popMsgView = BabyPicturePopMsgView.createInstance(getActivity());
                    popMsgViewLs.add(popMsgView);
                    DrawElement element = obtainPopupCirclePoint(entity);
                    renderPopupCirclePoint(scaleX, drawElements, entity, popMsgView, element);
                }
                sizeAwareImg.setDrawElements(drawElements);
                // A tap on the image that hits no element closes every open popup.
                sizeAwareImg.setOnNotTouchDrawElementListener(new SizeAwareImageView.OnNotTouchDrawElementListener() {
                    @Override
                    public void onNotTouchDrawElement(View view) {
                        for (BabyPicturePopMsgView popMsgView : popMsgViewLs) {
                            if (popMsgView.isShowing()) {
                                popMsgView.dismiss();
                            }
                        }
                    }

                });
                if (isShowPopuPointWhenBitmapLoaded) {
                    // Posting defers the auto-click to a later turn of the UI message queue, after
                    // this callback and the size change above.
                    sizeAwareImg.post(new Runnable() {
                        @Override
                        public void run() {
                            showFirstOnePoint();
                        }
                    });
                }
            }

        });
    }

    private void renderBabyImg() {
        getBabyPicture();
    }

    /**
     * Scales the element by the same factor on both axes, picks the popup direction, and wires the
     * click that opens this point's popup.
     */
    private void renderPopupCirclePoint(float scale, List<DrawElement> drawElements, final BabyPicturePopMsgEntity popMsgEnitity, final BabyPicturePopMsgView popMsgView, DrawElement element) {
        element.parentScale(scale, scale);
        // Integer division sets the boundary: with an image 900 px tall, points with Y below 300
        // count as top and get the flag true, which is passed to show as its last argument.
        boolean isTopHalf = popMsgEnitity.getPopupY() < babyPictureEntity.getBabyImgH() / 3;
        drawElements.add(element);
        final boolean upOrDown = isTopHalf;
        element.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View parent, final DrawElement drawElement) {
                // The dismiss listener is set on each click; it deselects the element and redraws
                // the image view whenever this popup closes, whatever closed it.
                popMsgView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        drawElement.setSelected(false);
                        parent.invalidate();
                    }
                });
                // Inside the loop popMsgView is the loop variable; after it, the name again refers
                // to this point's own popup, which is the one shown.
                for (BabyPicturePopMsgView popMsgView : popMsgViewLs) {
                    if (popMsgView.isShowing()) {
                        popMsgView.dismiss();
                    }
                }
                popMsgView.show(parent, popMsgEnitity.getPopMsg(), drawElement, upOrDown);
            }
        });
    }

    /**
     * Loads six icon bitmaps synchronously from the memory-only cache and picks the down set for
     * points in the top third of the image, the up set otherwise, the same test
     * renderPopupCirclePoint uses for direction.
     */
    private DrawElement obtainPopupCirclePoint(BabyPicturePopMsgEntity entity) {
        Bitmap emptyUp = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_empty_up, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);
        Bitmap pressedUp = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_pressed_up, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);
        Bitmap selectedUp = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_selected_up, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);
        Bitmap emptyDown = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_empty_down, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);
        Bitmap pressedDown = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_pressed_down, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);
        Bitmap selectedDown = BitmapLoader.loadDrawableBitmapSync(R.drawable.icon_pic_point_selected_down, "type_cache_memory_only", DisplayMetrics.DENSITY_XHIGH);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.setState(new int []{android.R.attr.state_empty});

        // The element's width and height come from the selected-down bitmap for both icon sets.
        DrawElement element = new DrawElement(entity.getPopupX(),
                entity.getPopupY(),
                                selectedDown.getWidth(),
                                selectedDown.getHeight(),
                                stateListDrawable);
        if (entity.getPopupY() < babyPictureEntity.getBabyImgH() / 3) {
            // States are added after the drawable has been given to the element; the element holds
            // the same object, so they still take effect.
            stateListDrawable.addState(new int []{android.R.attr.state_empty}, new BitmapDrawable(getResources(), emptyDown));
            stateListDrawable.addState(new int []{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedDown));
            stateListDrawable.addState(new int []{android.R.attr.state_selected}, new BitmapDrawable(getResources(), selectedDown));
        } else {
            stateListDrawable.addState(new int []{android.R.attr.state_empty}, new BitmapDrawable(getResources(), emptyUp));
            stateListDrawable.addState(new int []{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedUp));
            stateListDrawable.addState(new int []{android.R.attr.state_selected}, new BitmapDrawable(getResources(), selectedUp));
        }
        return element;
    }

    /**
     * These three helpers do nothing until initDataTips has created the tips view, which is the
     * case when render runs before onCreateView.
     */
    private void showLoading() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showLoading();
    }

    void showError() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showError();
    }

    private void showData() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.hide();
    }

    /**
     * Opens the first point's popup by simulating its click, which goes through the listener set
     * in renderPopupCirclePoint; does nothing before the view exists or when there are no points.
     */
    void showFirstOnePoint() {
        if (sizeAwareImg == null) {
            return;
        }
        List<DrawElement> elements = sizeAwareImg.getDrawElementList();
        if (elements == null || elements.isEmpty()) {
            return;
        }
        elements.get(0).performClick(sizeAwareImg, elements.get(0));
    }

    void setShowPopupPointWhenBitmapLoaded() {
        isShowPopuPointWhenBitmapLoaded = true;
    }

    /**
     * Unlike the other loops, this calls dismiss without checking isShowing.
     */
    void dismissAllPopup() {
        for (BabyPicturePopMsgView popMsgView : popMsgViewLs) {
            popMsgView.dismiss();
        }
    }

    /**
     * Bundle.getLong returns 0 when the key is absent.
     */
    public long getUniqueId() {
        return getArguments().getLong("BUNDLE_KEY_BABY_PICTURE_UNIQUE_ID");
    }

    public void setErrorActionCallback(ErrorActionCallback callback) {
        errorActionCallback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes every popup when the fragment is destroyed.
        if (popMsgViewLs != null) {
            for (BabyPicturePopMsgView popMsgView : popMsgViewLs) {
                popMsgView.dismiss();
            }
        }
    }


}
