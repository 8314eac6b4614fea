/*
 * Shows a text hint in a PopupWindow next to a draw element on a poster view. The constructors
 * inflate the layout and configure the window. show() sets the text and measures the content at no
 * more than 200dp wide. It then asks BabyPictureLogic for an offset from the element's bounds and
 * opens the window as a dropdown of the parent view. Finally it marks the element selected and
 * invalidates the parent so the element redraws in its selected state.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view.DrawElement;
import com.obrabex.apps.guimiquan.util.GmqUtil;

/**
 * 宝宝海报上绘图元素的提示popup
 */
public class BabyPicturePopMsgView extends PopupWindow {
    private View view;

    private TextView popupMsgTxt;
    private int viewWidth;

    private int oneCharWidth = 0;

    public BabyPicturePopMsgView(Activity activity) {
        initViews(activity);
        initPopupWindow(activity);
    }

    /**
     * Used only below ICE_CREAM_SANDWICH; unlike the other constructor, it calls super(activity)
     * and pads the popup width by 18dp through oneCharWidth, which otherwise stays 0.
     */
    public BabyPicturePopMsgView(Activity activity, boolean isLowerApi) {
        super(activity);
        initViews(activity);
        initPopupWindow(activity);
        oneCharWidth = GmqUtil.dp2px(activity, 18);
    }

    public static BabyPicturePopMsgView createInstance(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new BabyPicturePopMsgView(activity, true);
        }
        return new BabyPicturePopMsgView(activity);
    }

    private void initViews(Activity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.baby_picture_popup, null);
        popupMsgTxt = (TextView)view.findViewById(R.id.popup_msg);

        // A cap for measuring, not the final width; show() measures the text against it and sizes
        // the window from the result.
        viewWidth = GmqUtil.dp2px(activity, 200);
    }

    private void initPopupWindow(Activity activity) {
        // Width is not fixed here because it depends on the message; show() calls setWidth after
        // measuring each text.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //animation
        setAnimationStyle(android.R.style.Animation);
        setOutsideTouchable(true);

        setContentView(view);
    }

    public void show(View parentView, String msg, DrawElement dragEle, boolean parentDrawViewFull) {
        popupMsgTxt.setText(msg);

        int parentDrawWidth = parentView.getWidth();
        int parentDrawHeight = parentView.getHeight();

        Rect eleRect = dragEle.getBound();
        // AT_MOST lets short text shrink below 200dp. The height spec 0 is UNSPECIFIED mode, so
        // the content takes its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, 0);
        // Example: measured text 150px plus 18dp at density 2 gives 186px. calcPopupCoord below
        // gets the unpadded measured width.
        setWidth(view.getMeasuredWidth() + oneCharWidth);
        Point popupPoint = BabyPictureLogic.calcPopupCoord(
                parentDrawWidth, parentDrawHeight, eleRect
                , view.getMeasuredWidth(), view.getMeasuredHeight()
                , parentDrawViewFull);

        // showAsDropDown treats the offsets as relative to the bottom-left corner of parentView.
        super.showAsDropDown(parentView, popupPoint.x, popupPoint.y);

        // The element's drawable switches to state_selected, and invalidating the parent makes
        // that change visible.
        dragEle.setSelected(true);
        parentView.invalidate();
    }
}
