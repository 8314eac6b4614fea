/*
 * Full-screen pager dialog for swiping through network images, starting at a given index, with a
 * "current/total" counter and a more button. The current page index, kept in sync by
 * onPageSelected, decides which entity the menu acts on. The menu opens only after login and only
 * once that entity's big image has loaded. Its three entries save the original image, send its URL
 * to a friend through MineFriendActivity, or share it through SharePopupWindow. The adapter calls
 * back into this dialog to close it on taps.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NetworkImageExplorerDialog extends Dialog implements ViewPager.OnPageChangeListener  {

    private final String TAG = NetworkImageExplorerDialog.class.getSimpleName();

    private Activity activity = null;
    private View view = null;
    private ViewPager viewPager = null;
    private TextView currentIndexText = null;
    private Button moreBtn = null;

    private BottomListDialog menuDialog = null;

    /**
     * Index of the page on screen; read by OnMoreClick and by the constructor of
     * BottomListDialogCallback.
     */
    private int currentIndex = 0;
    /**
     * Total page count, fixed at construction and used only for the counter text.
     */
    private int size = 0;

    private NetworkImageExplorerAdapter adapter;

    /**
     * currentIndex and size must be set, and the adapter created, before initViews, which attaches
     * the adapter and writes the counter from both values.
     */
    public NetworkImageExplorerDialog(Activity activity,
                                      ArrayList<NetworkImageExplorerEntity> datas, int defIndex) {
        super(activity, R.style.nobackdialog3);
        this.activity = activity;
        this.currentIndex = defIndex;
        this.size = datas.size();

        adapter = new NetworkImageExplorerAdapter(activity, this, datas);
        this.view = LayoutInflater.from(activity).inflate(R.layout.dialog_imageviewer, null);

        initViews();

        setContentView(view);
        // Touching outside the window or pressing back closes the viewer.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initViews() {
        currentIndexText = (TextView) view.findViewById(R.id.pic_browser_current_text);

        moreBtn = (Button) view.findViewById(R.id.btn_pic_browser_more);
        moreBtn.setOnClickListener(new OnMoreClick());

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_picutre);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex);
        // The counter for the starting page is written directly rather than left to
        // onPageSelected.
        setCurrentIndexText(currentIndex);

    }

    @Override
    public void show() {
        super.show();
        // Full width, wrapped height; this must run after super.show(), when the window exists.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showBottomDialog() {
        List<String> menuList = new ArrayList<>();
        menuList.add("保存到手机");
        menuList.add("发送给蜜友");
        menuList.add("分享");
        // Any menu still open is dismissed before the reference is replaced, so at most one menu
        // is shown.
        if (null != menuDialog && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        // The new callback captures the entity of the page that is current at this moment.
        menuDialog = new BottomListDialog(activity, menuList, new BottomListDialogCallback());
        if (isShowing()) {//保证当前dialog可见才能show bottom dialog
            menuDialog.show();
        } else {
            SwitchLogger.e(TAG, TAG + " current dialog is dismiss");
        }
    }

    /**
     * Acts on the entity captured when the menu was built, not on whatever page is current when an
     * entry is clicked.
     */
    private class BottomListDialogCallback implements BottomListDialog.Callback {

        private NetworkImageExplorerEntity entity = null;

        BottomListDialogCallback() {
            entity = adapter.getItem(currentIndex);
        }

        @Override
        public void onClick(String text) {
            // The cases match the texts of menuList in showBottomDialog; renaming one requires
            // renaming the other.
            switch (text) {
                case "保存到手机":
                    MtaNewCfg.count(activity, "v180_pic_more_down");
                    downloadImg(entity.getOriginalUrl(), entity.getImageType());//下载图片
                    break;
                case "发送给蜜友":
                    MtaNewCfg.count(activity, "v180_pic_more_sent");
                    String oriUrl = entity.getOriginalUrl();//发送给密友
                    // An empty original URL stops the send with a tip, and no activity is started.
                    if (TextUtils.isEmpty(oriUrl)) {
                        Tip.show(activity, R.string.talk_picture_disupload);
                        return;
                    }
                    // The original URL reaches MineFriendActivity inside a SendPictureCommand
                    // stored under the key "command".
                    Intent intent = new Intent(activity, MineFriendActivity.class);
                    SendPictureCommand command = new SendPictureCommand(oriUrl);
                    intent.putExtra("command", command);
                    activity.startActivity(intent);
                    break;
                case "分享":
                    MtaNewCfg.count(activity, "v180_pic_more_share");
                    String url = entity.getOriginalUrl();
                    // The stored big bitmap, possibly null, is handed to shareImage as the share
                    // thumbnail.
                    shareImage(url, entity.getBigBitmap());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Delegates to PictureBrowserLogic; each outcome shows a toast, and only success passes the
     * saved file path on to scanMediaFile.
     */
    public void downloadImg(String originalUrl, int imgType) {
        PictureBrowserLogic.initBrowserLogic().downloadImage(activity, originalUrl, imgType, null,
                new PictureBrowserLogic.Callback() {
                    @Override
                    public void success(String filePath) {
                        SwitchLogger.d(TAG, "download img success file path is :" + filePath);
                        Tip.show(activity, "下载图片成功");
                        PictureBrowserLogic.scanMediaFile(activity, filePath);
                    }

                    @Override
                    public void inExistSD() {
                        SwitchLogger.e(TAG, "sd not exist");
                        Tip.show(activity, "手机上没有可用存储卡哦");
                    }

                    @Override
                    public void fail() {
                        SwitchLogger.e(TAG, "download img fail");
                        Tip.show(activity, "下载图片失败");

                    }
                });
    }

    private void shareImage(String url, Bitmap bitmap) {
        String shareDesc = "我在闺蜜圈发现这张图挺有意思，分享给你们";
        String shareTitle = "一张有趣的图片";
        String encodedUrl = url;
        try {
            // If encoding throws, encodedUrl keeps the raw URL, which is then appended as is.
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // The share link carries the encoded original URL after SHARE_PHOTO_URL, while the image
        // URL stays unencoded.
        String shareLink = H5URLConfig.SHARE_PHOTO_URL + encodedUrl;
        String imgUrl = url;

        ShareParam shareParam = new ShareParam();
        shareParam.setContent(shareDesc);
        shareParam.setTitle(shareTitle);
        shareParam.setTargetUrl(shareLink);
        shareParam.setImgUrl(imgUrl);

        SwitchLogger.d(TAG, "shareImage()  smallBitmap = " + bitmap);

        // Without a bitmap, the share carries only the image URL.
        if (bitmap != null) {
            shareParam.setImg(bitmap);
        }


        SharePopupWindow _popWindow = new SharePopupWindow(activity,
                shareParam, "2", "v190_pictureShare");
        // The popup is anchored to this dialog's content view.
        _popWindow.showPopWindow(view);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps currentIndex matched to the visible page, so the more menu acts on that page.
        setCurrentIndexText(arg0);
    }

    /**
     * When not logged in, only the login dialog appears. When logged in, state 1 opens the menu,
     * state 3 shows a wait tip, and any other state, including 2 after a failed load, does
     * nothing.
     */
    private class OnMoreClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LoginBusiness loginBusiness = new LoginBusiness(activity);
            if (!loginBusiness.isLogon()) {
                loginBusiness.showLoginDialog(null);
            } else {
                MtaNewCfg.count(activity, "v180_pic_more");
                NetworkImageExplorerEntity entity = adapter.getItem(currentIndex);

                // 1: big image loaded, 3: still loading
                switch (entity.getImageLoadState()) {
                    case 1:
                        showBottomDialog();
                        break;
                    case 3:
                        Tip.show(activity, "正在加载大图，请稍等...");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores the index and shows it 1-based: index 0 with 5 images reads "1/5".
     */
    public void setCurrentIndexText(int index) {
        currentIndex = index;
        currentIndexText.setText((currentIndex + 1) + "/" + size);
    }

}
