/*
 * Shows a full-width popup at the bottom of the screen with settings, feedback and exit items, and
 * tracks whether it is visible in _isVisible. The constructor builds the popup and anchors it to
 * the activity's decor view. show() and dismiss() set the flag directly, and the dismiss listener
 * clears it when the popup closes some other way, such as an outside touch. Each click closes the
 * popup first. Settings and feedback then require a logged-in user and fall back to the login
 * dialog, while exit opens an ExitDialog.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.libs.common.util.SwitchLogger;

public class MenuDialog implements OnClickListener {
    
    private static final String TAG = MenuDialog.class.getSimpleName();
    private Activity _activity;
    private View _view;
    private PopupWindow _popWindow;
    
    /**
     * Public for callers to read; it is true from show() until any dismissal.
     */
    public boolean _isVisible = false;
    
    public MenuDialog(Activity activity) {
        this._activity = activity;
        init();
    }
    
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(_activity);
        View contentView = inflater.inflate(R.layout.gmq_set_dialog, null);
        TextView setBtn = (TextView) contentView.findViewById(R.id.gmq_dialog_set_item);
        TextView feedBackBtn = (TextView) contentView.findViewById(R.id.gmq_dialog_feed_item);
        TextView exitBtn = (TextView) contentView.findViewById(R.id.gmq_dialog_exit_item);
        
        setBtn.setOnClickListener(this);
        feedBackBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        
        //新建构造器
        _popWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,false);
        // Outside touches dismiss the popup. A background drawable is set alongside, which
        // PopupWindow needs for outside touches and back presses to close it.
        _popWindow.setOutsideTouchable(true);  
        _popWindow.setBackgroundDrawable( new PaintDrawable());
        _popWindow.setAnimationStyle(R.style.dialogAnimBackShow);
        
        // For an activity that is already finishing, the decor view and the dismiss listener are
        // not set up.
        if( _activity.isFinishing() ) {
            return;
        }
        _view = _activity.getWindow().getDecorView();
    
        _popWindow.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                SwitchLogger.e(TAG, "popwindow dismiss");
                _isVisible = false;
            }
        });
    }
    
    public void show(){
        _popWindow.showAtLocation(_view, Gravity.BOTTOM, 0,0);
        _isVisible = true;
    }
    
    public void dismiss() {
        _popWindow.dismiss();
        _isVisible = false;
    }
    
    @Override
    public void onClick(View v) {
        // Closing the menu first means it is gone before any new screen or dialog appears, in
        // every branch including the login fallback.
        dismiss();
        switch (v.getId()) {
            // 设置按钮
        case R.id.gmq_dialog_set_item:
            if (!isLogin()) {
                return;
            }
            MtaNewCfg.count(_activity, "v180_menu_set");
            Intent intent = new Intent(_activity, MineSettingActivity.class);
            // The settings result comes back to the activity's onActivityResult with request code
            // 4097.
            _activity.startActivityForResult(intent, 4097);
            break;
        // 意见反馈
        case R.id.gmq_dialog_feed_item:
            if (!isLogin()) {
                return;
            }
            MtaNewCfg.count(_activity, "v180_menu_feedback");
            goToAssistant();
            break;
        case R.id.gmq_dialog_exit_item:
            MtaNewCfg.count(_activity, "v180_menu_signOut");
            SwitchLogger.d(TAG, "click exit");
            // Exit opens a separate ExitDialog and does not require a logged-in user.
            new ExitDialog(_activity).show();
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns true for a logged-in user. Otherwise it closes the menu, shows the login dialog with
     * no callback, and returns false so the caller stops.
     */
    private boolean isLogin() {
        if (!LoginBusiness.getInstance().isLogon()) {
            this.dismiss();
            GmqLoginDialog.show(_activity, null);
            return false;
        }
        return true;
    }
    
    /**
     * 反馈
     */
    private void goToAssistant() {
        // Opens the assistant screen with assistant_source_key set to 1 as an extra.
        Intent intent = new Intent(_activity, AssistantIndexActivity.class);
        intent.putExtra("assistant_source_key", 1);
        _activity.startActivity(intent);
    }
}
