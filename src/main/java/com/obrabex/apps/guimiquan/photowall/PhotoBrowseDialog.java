/*
 * Full-screen pager dialog for previewing photos and toggling their selection, built once in the
 * constructor. showDialog supplies the start index, the current selected count and the list, then
 * rebuilds the adapter and syncs the title, the checkbox and the finish counter. The dialog keeps
 * its own selectedNum, capped at maxNum, and forwards each toggle to callback.onCheck.
 * callback.hadSelected sets the checkbox for each page. Finish closes the dialog and calls
 * onFinish, while back only closes it.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;

class PhotoBrowseDialog {

    private Activity activity;
    private Dialog dialog;
    private int currentIndex;
    /**
     * Local count, reset on each showDialog; it is not read back from the callback.
     */
    private int selectedNum;
    private TextView titleTxt;
    private CheckBox selectCb;
    private ViewPager viewPager;
    private TextView finishTxt;
    private ArrayList<PhotoWallModel.Photo> photoList;
    private int maxNum;
    /**
     * May be null; every use is guarded.
     */
    private PhotoBroeseCallback callback;
    private PhotoWallBrowseAdapter adapter;

    PhotoBrowseDialog(Activity activity, int maxNum, PhotoBroeseCallback callback) {
        this.activity = activity;
        this.maxNum = maxNum;
        this.callback = callback;
        init();
    }

    /**
     * An out-of-range index still shows the dialog but skips the page jump, and the title then
     * reads index+1, e.g. "0/5" for -1.
     */
    void showDialog(int index, int selectedNum, ArrayList<PhotoWallModel.Photo> photoList) {
        this.currentIndex = index;
        this.selectedNum = selectedNum;
        this.photoList = photoList;
        setData();
        dialog.show();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_photo_wall_browse, null);
        dialog.setContentView(view);
        initView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.PhotoBrowseWindowAnim);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(drawable);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.1f;
        window.setAttributes(lp);
    }

    private void initView(View view) {
        titleTxt = (TextView)view.findViewById(R.id.browse_title_txt);
        finishTxt = (TextView)view.findViewById(R.id.photo_wall_finish_txt);
        finishTxt.setOnClickListener(new ClickListener());
        view.findViewById(R.id.photo_wall_back).setOnClickListener(new ClickListener());
        selectCb = (CheckBox)view.findViewById(R.id.photo_selected_cb);
        selectCb.setOnClickListener(new ClickListener());
        viewPager = (ViewPager)view.findViewById(R.id.photo_browse_view_pager);
        viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
    }

    private void setData() {
        setTitleText(currentIndex);
        setFinishText();
        // A new adapter each time, so a changed list takes effect.
        adapter = new PhotoWallBrowseAdapter(activity, photoList);
        viewPager.setAdapter(adapter);
        // Guards the photoList.get inside setCurrentPage.
        if (currentIndex < 0 || currentIndex >= photoList.size()) {
            return;
        }
        viewPager.setCurrentItem(currentIndex);
        // Called directly because setCurrentItem fires no onPageSelected when the page does not
        // change, e.g. index 0. Without it, the title and checkbox would not update in that case.
        setCurrentPage(currentIndex);
    }

    private void setFinishText() {
        // Label followed by "(selected/max)", e.g. "(2/9)".
        finishTxt.setText("完成(" + selectedNum + "/" + maxNum + ")");
    }

    private void setTitleText(int index) {
        // One-based position, e.g. index 2 of 5 shows "3/5".
        titleTxt.setText((index + 1) + "/" + photoList.size());
    }

    void closeDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void setCurrentPage(int position) {
        setTitleText(position);
        PhotoWallModel.Photo photo = photoList.get(position);
        // A null photo or callback leaves the checkbox unchanged.
        if (photo == null || callback == null) {
            return;
        }
        selectCb.setChecked(callback.hadSelected(photo));
    }

    /**
     * By the time the click arrives, the CheckBox has already toggled, so isChecked is the new
     * state. At the limit the tick is reverted and a tip shown. Unchecking decrements with no
     * lower bound.
     */
    private void clickCheckBox() {
        if (selectCb.isChecked()) {
            if (selectedNum >= maxNum) {
                Tip.show(activity, "你最多只能选择" + maxNum + "张图片");
                selectCb.setChecked(false);
                return;
            }
            selectedNum++;
        } else {
            selectedNum--;
        }
        setFinishText();
        if (callback == null) {
            return;
        }
        // The toggle applies to the photo on the page now shown.
        int position = viewPager.getCurrentItem();
        PhotoWallModel.Photo photo = photoList.get(position);
        callback.onCheck(selectCb, photo);
    }

    /**
     * One listener type is shared by the finish text, the back button and the checkbox; it
     * dispatches on view id.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.photo_wall_finish_txt:
                    closeDialog();
                    if (callback != null) {
                        callback.onFinish();
                    }
                    break;
                case R.id.photo_wall_back:
                    closeDialog();
                    break;
                case R.id.photo_selected_cb:
                    clickCheckBox();
                    break;
            }
        }
    }

    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * onCheck gets the CheckBox itself, so the receiver can read the new checked state.
     */
    interface PhotoBroeseCallback{
        void onCheck(CheckBox checkBox, PhotoWallModel.Photo photo);
        boolean hadSelected(PhotoWallModel.Photo photo);
        void onFinish();
    }
}
