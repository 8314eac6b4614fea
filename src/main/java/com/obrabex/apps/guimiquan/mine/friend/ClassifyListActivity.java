/*
 * Gives subclasses a letter index bar with two looks and a large floating letter bubble. The
 * bubble TextView is built once in onCreate, attached to the window as an overlay in onResume and
 * detached in onPause, so it exists only while the activity is in the foreground. Subclasses call
 * initClassifyListView, which styles the bar and wraps their listener. Starting or moving a
 * selection turns the bar green and shows the chosen letter in the bubble. Cancelling makes the
 * bar transparent and hides the bubble, and the subclass listener is told in each case.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.customlist.classify.ClassifyListView;

public class ClassifyListActivity extends BaseActivity {

    private ClassifyListView.ClassificationViewParams _classifyParams;
    private TextView _dialogText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialogText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addDialogText();
    };

    @Override
    protected void onPause() {
        super.onPause();
        removeDialogText();
    };

    /**
     * The refresh helpers read _classifyParams, which is created below. The listener passed in may
     * be null, in which case only the bar and bubble react.
     */
    protected void initClassifyListView(
            final ClassifyListView classifyListView,
            final ClassifyListView.OnClassificationChangeListener onClassificationChangeListener){
        // 监听
        classifyListView.setOnClassificationChangeListener(new ClassifyListView.OnClassificationChangeListener() {

            @Override
            public void onSelectedStart(int selectIndex, String letter) {
                refreshClassifySelected(classifyListView, letter);
                if(onClassificationChangeListener != null){
                    onClassificationChangeListener.onSelectedStart(selectIndex, letter);
                }
            }

            @Override
            public void onSelectedChange(int selectIndex, String letter) {
                refreshClassifySelected(classifyListView,  letter);
                if(onClassificationChangeListener != null){
                    onClassificationChangeListener.onSelectedChange(selectIndex, letter);
                }
            }

            @Override
            public void onSelectedCancel() {
                refreshClassifyNormal(classifyListView);
                if(onClassificationChangeListener != null){
                    onClassificationChangeListener.onSelectedCancel();
                }
            }
        });

        // One shared params object is kept so the refresh helpers only swap the background colour
        // and re-apply it. The padding of 5, size 13 and grey text colour set here stay as they
        // are.
        _classifyParams = new ClassifyListView.ClassificationViewParams();
        _classifyParams.setClassificationViewPaddingLeft(5);
        _classifyParams.setClassificationViewPaddingRight(5);
        _classifyParams.setTextColor(Color.parseColor("#8e8e8e"));
        _classifyParams.setTextSize(13);
        classifyListView.setClassificationViewParams(_classifyParams);
        // Start in the unselected look with the bubble hidden.
        refreshClassifyNormal(classifyListView);
    }

    private void refreshClassifyNormal(ClassifyListView classifyListView){
        _classifyParams.setBackgroudColor(Color.TRANSPARENT);
        classifyListView.setClassificationViewParams(_classifyParams);
        hideDialogText();
    }

    private void refreshClassifySelected(ClassifyListView classifyViewList, String letter){
        _classifyParams.setBackgroudColor(this.getResources().getColor(R.color.common_green));
        classifyViewList.setClassificationViewParams(_classifyParams);
        showDialogText(letter);
    }

    private void initDialogText() {
        float density = DeviceInfo.getDensity(this);

        _dialogText = new TextView(this);
        _dialogText.setTextSize(50);
        _dialogText.setBackgroundColor(this
                .getResources().getColor(R.color.common_green));
        _dialogText.setTextColor(this.getResources().getColor(
                R.color.common_itempage_bg));
        // 80 dp converted to pixels is used as both width and height. For example, density 2.0
        // gives a 160-pixel square with 20-pixel padding.
        int radius = (int) (80 * density);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(radius, radius);
        _dialogText.setLayoutParams(params);
        _dialogText.setMinHeight(radius);
        _dialogText.setMaxHeight(radius);
        _dialogText.setMinWidth(radius);
        _dialogText.setMaxHeight(radius);
        int padding = (int) (10 * density);
        _dialogText.setPadding(padding, padding, padding, padding);
        _dialogText.setGravity(Gravity.CENTER);
        // Starts invisible, so attaching it in onResume shows nothing until a letter is selected.
        _dialogText.setVisibility(View.INVISIBLE);
    }

    private void addDialogText() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The overlay wraps its content, uses the application window type and takes neither touch
        // nor focus, so taps still reach the list beneath it.
        android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        wm.addView(_dialogText, layoutParams);
    }

    /**
     * Paired with addDialogText: the view is added on each resume and removed on each pause, so
     * every add is matched by a remove before the next add.
     */
    private void removeDialogText() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(_dialogText);
    }

    private void showDialogText(String text) {
        _dialogText.setText(text);
        _dialogText.setVisibility(View.VISIBLE);
    }

    private void hideDialogText() {
        _dialogText.setVisibility(View.INVISIBLE);
    }


}
