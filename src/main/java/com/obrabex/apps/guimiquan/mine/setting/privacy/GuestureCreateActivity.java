/*
 * Drives the gesture-lock screen in four modes chosen by the "type" extra: creating a pattern,
 * turning the lock off, changing the pattern, and verifying at unlock. In create mode, draws on
 * the large GestureView go to this activity's onActionOver, which needs the same pattern twice
 * before it saves it. In the other modes, draws go to an anonymous listener that compares them
 * with the stored value and reports to a per-mode Callback. The stored pattern, the enabled flag
 * and a show-check flag all live in the private preferences file "guestureSaveXml", and static
 * helpers let other screens read or reset them without an instance. Five wrong draws in any
 * checking mode lead to a forced logout.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guide.GuideActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.gestureLock.GestureView;
import com.obrabex.libs.gestureLock.GestureView.CallBack;
import com.obrabex.libs.gestureLock.GestureViewConfig;

public class GuestureCreateActivity extends Activity implements CallBack {
    
    /**
     * Result hooks for the checking modes; onFailed gets the running failure count, which each
     * mode turns into a remaining-tries message (5 minus the count).
     */
    public interface Callback {
        public void onSuccess();
        public void onFailed(int failedTime);
    }
    
    
    private GestureView gestureView;
    private GestureView gestureView_small;
    private TextView tipTextView;
    private ImageView headIcon;
    
    /**
     * Pattern from the first draw in create mode; 0 means no first draw yet, and it works as a
     * marker because isBadValue rejects 0 before it could be stored here.
     */
    private int firstEnterValue;
    /**
     * Wrong-draw counter shared by all checking modes for the life of this activity; nothing shown
     * resets it, so it carries over when change mode switches to create mode through init(1).
     */
    private int failedTime;
    /**
     * True only in change mode (type 3); it survives the switch to create mode, so the tips there
     * ask for a new pattern.
     */
    private boolean isFix = false;
    private int type;
    private boolean isActivityButtomGuid = false;
    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can tell whether an
     * instance of this screen exists.
     */
    public static boolean isRunning = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        // A missing extra defaults to 4, so launching without "type" opens unlock verification.
        type = getIntent().getIntExtra("type", 4);
        isActivityButtomGuid = getIntent().getBooleanExtra("activity_buttom_guid", false);
        
        //1 : 添加手势密码  2 : 关闭手势密码 3 : 修改手势密码 4 : 解锁验证
        if (type == 3) {
            isFix = true;
        }
        
        init(type);
        
        isRunning = true;
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads the avatar on every resume so changes made while paused show up; init also loads
        // it once.
        showHeadIcon();
    }

    private void init(int type) {
        // init can run a second time (change mode calls init(1) after a correct draw), and
        // setContentView rebuilds every view, so all fields below are looked up afresh and the old
        // views and their listeners are dropped.
        setContentView(R.layout.gesture_create);
        
        headIcon  = (ImageView)findViewById(R.id.gesture_create_head);
        gestureView_small = (GestureView)findViewById(R.id.gesture_create_gestureview_small);
        tipTextView = (TextView)findViewById(R.id.gesture_create_tip);
        gestureView = (GestureView)findViewById(R.id.gesture_create_gestureview);
        
        ImageButton backBtn = (ImageButton)findViewById(R.id.title_leftbtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Shared look for the large pattern view; the same config object goes to whichever init
        // branch runs below.
        GestureViewConfig config = new GestureViewConfig(
    		this,
    		300,
    		R.drawable.gesture_node_normal,
    		R.drawable.gesture_node_selected,
    		R.drawable.gesture_line,
    		R.drawable.gesture_line
		);
        
        config.setLine(0.05, 0xFF39B7FF);
        
        config.changeSize(0.8, 0.7, 0.2, 0.05);
        
        showHeadIcon();
        
        // Any type other than 1 to 4 leaves the views bound but installs no gesture listener.
        switch (type) {
            case 1: {
                initCreate(this, config);
                break;
            }
            case 2: {
                initCheck(new Callback() {
                    
                    @Override
                    public void onSuccess() {
                        
                        MtaNewCfg.count(GuestureCreateActivity.this, "v180_code_closecode");
                        
                        // Only the enabled flag is cleared here; the stored pattern value stays in
                        // preferences.
                        closeGuesture(GuestureCreateActivity.this);
                        finish();
                    }
                    
                    @Override
                    public void onFailed(int failedTime) {
                        
                        // Example: the third wrong draw gives failedTime 3, so the tip reports 2
                        // tries left; guestureWrong acts only once the count reaches 5.
                        tipTextView.setText("密码错误，还可以再输入" + (5 - failedTime) + "次");
                        
                        tipTextView.setTextColor(0xFFFD1352);
                        
                        guestureWrong(failedTime);
                    }
                }, config);
                
                break;
            }
            case 3: {
                initCheck(new Callback() {
                    
                    @Override
                    public void onSuccess() {
                        // A correct current pattern rebuilds the screen in create mode; isFix is
                        // still true, so the tips ask for a new pattern, and the saved one is
                        // overwritten only after the new one is confirmed.
                        init(1);
                    }
                    
                    @Override
                    public void onFailed(int failedTime) {

                        tipTextView.setText("密码错误，还可以再输入" + (5 - failedTime) + "次");
                        
                        tipTextView.setTextColor(0xFFFD1352);
                        
                        guestureWrong(failedTime);
                    }
                }, config);
                
                // Set after initCheck, which writes the user name into the tip, so in change mode
                // this prompt replaces the name.
                tipTextView.setText("输入当前解锁图案");
                
                break;
            }
            case 4: {
                // Verification mode has no title bar, so its back button can't be reached and only
                // the hardware back key handled in onKeyDown can leave.
                hideTitle();
                initCheck(new Callback() {
                    
                    @Override
                    public void onSuccess() {
                        // On a correct draw the lock screen just closes, showing whatever was
                        // beneath it.
                        finish();
                    }
                    
                    @Override
                    public void onFailed(int failedTime) {
                        tipTextView.setText("密码错误，还可以再输入" + (5 - failedTime) + "次");
                        
                        tipTextView.setTextColor(0xFFFD1352);
                        
                        guestureWrong(failedTime);
                    }
                }, config);
                break;
            }
            default : {
                break;
            }
            
        }
    }
    
    private void hideTitle() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title);
        layout.setVisibility(View.GONE);
    }
    
    private void showHeadIcon() {
        BitmapLoader.execute(MineInfoModel.instance().getIcon(), headIcon, "type_rect");
    }
    
    /**
     * Sets up create mode: the large view feeds this activity's onActionOver, and a small view
     * that ignores clicks previews the first draw.
     */
    private void initCreate(CallBack callback, GestureViewConfig config) {
        gestureView.init(this, config);
        
        // The preview is 80 dp wide; for example, at density 2.0 that is 160 px.
        int w = (int)(getResources().getDisplayMetrics().density * 80);
        GestureViewConfig config_small = new GestureViewConfig(w);
        
        config_small.setLine(0.05, 0xFF39B7FF);
        
        config_small.changeSize(0.8, 0.6, 0.2, 0.05);
        
        gestureView_small.init(null, config_small);
        gestureView_small.setClickable(false);
        
        // Showing 0 clears the preview, since no first pattern exists yet.
        gestureView_small.showGesture(0);
        
        // Resetting here makes every entry into create mode, including the switch from change
        // mode, start again from a first draw.
        firstEnterValue = 0;
        if (isFix) {
            tipTextView.setText("绘制新解锁图案");
        } else {
            tipTextView.setText("绘制解锁图案");
        }
        gestureView_small.setVisibility(View.VISIBLE);
        headIcon.setVisibility(View.GONE);
        
    }

    /**
     * Sets up a checking mode: isBadValue filters each finished draw, which is then compared with
     * the stored value; a match calls onSuccess, and anything else raises failedTime and calls
     * onFailed. The tip shows the user's name, and the avatar takes the place of the preview.
     */
    private void initCheck(final Callback callback, GestureViewConfig config) {
        gestureView.init(
                new CallBack() {
                    @Override
                    public void onActionOver(int value) {
                        
                        
                        if (isBadValue(value)) {
                            return;
                        }
                        
                        // Read from preferences on every draw, so a value saved elsewhere is
                        // picked up at once; with no saved pattern this is 0, which no accepted
                        // draw can equal because isBadValue rejects multiples of 1000000, 0
                        // included.
                        int oldGusture = getGuesture();
                        
                        // With a null callback, draws are still filtered, but nothing is compared
                        // and failedTime is not counted.
                        if (callback != null) {
                            if (value == oldGusture) {
                                callback.onSuccess();
                            } else {
                                failedTime++;
                                callback.onFailed(failedTime);
                            }
                        }
                    }
                }, config);
        
        String name = MineInfoModel.instance().getName();
        tipTextView.setText(name);
        gestureView_small.setVisibility(View.GONE);
        headIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Rejects any value that is an exact multiple of 1000000, 0 included, and shows a tip asking
     * the user to join at least four points; rejected draws never reach counting or comparison, so
     * they cost no tries.
     */
    private boolean isBadValue(int value) {
        if (value % 1000000 == 0) {
            Tip.show(this, "请至少连接4个点");
            return true;
        }
        return false;
    }

    /**
     * Create-mode handler: the first valid draw is remembered and previewed, and a matching second
     * draw is saved and enables the lock. A different second draw shows an error but keeps the
     * first, so the user must repeat the original pattern rather than start over.
     */
    @Override
    public void onActionOver(int key) {
        
        if (isBadValue(key)) {
            return;
        }
        
        //第一次进入
        if (firstEnterValue == 0) {
            firstEnterValue = key;
            if (isFix) {
                tipTextView.setText("再次绘制新解锁图案");
            } else {
                tipTextView.setText("再次绘制解锁图案");
            }
            gestureView_small.showGesture(key);
        }
        else if (key == firstEnterValue) {
            //保存手势密码
            MtaNewCfg.count(this, "v180_code_setcode");

            Tip.show(this, "手势密码设置成功");
            // Saves the pattern first and then sets the enabled flag, so anyone reading the flag
            // finds a pattern already stored.
            saveGuesture(key);
            openGuesture();
            finish();
        }
        else {
            tipTextView.setText("与上次绘制不一样，请重新绘制");
            tipTextView.setTextColor(0xFFFD1352);
        }
        
    }
    private void saveGuesture(int value) {
        // commit writes synchronously, so the value is on disk before the next step runs.
        SharedPreferences sp = getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("guestureSaveName", value);
        edit.commit();
    }
    
    /**
     * Resets the stored pattern to 0, the same as never having saved one; it leaves the enabled
     * flag alone, so callers pair it with closeGuesture, as cleanGuestureAndLoginOut does.
     */
    public static void cleanGuesture(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("guestureSaveName", 0);
        edit.commit();
    }
    
    private int getGuesture() {
        SharedPreferences sp = getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        return sp.getInt("guestureSaveName", 0);
    }
    
    private void openGuesture() {
        SharedPreferences sp = getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("guestureSaveEnable", true);
        edit.commit();
    }
    
    /**
     * Turns the lock off but keeps the stored pattern; the flag is set back to true only by
     * openGuesture, which runs from create mode.
     */
    public static void closeGuesture(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("guestureSaveEnable", false);
        edit.commit();
    }
    
    public static boolean isOpenGuesture(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        return sp.getBoolean("guestureSaveEnable", false);
    }
    
    /**
     * Separate "check pending" flag, false until needShowCheck sets it and cleared again by
     * hasShowedCheck; it is independent of the enabled flag and the pattern.
     */
    public static boolean isNeedShowCheck(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        return sp.getBoolean("guestureSaveCheck", false);
    }
    
    public static void hasShowedCheck(Context context){
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("guestureSaveCheck", false);
        edit.commit();
    }
    
    public static void needShowCheck(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guestureSaveXml", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("guestureSaveCheck", true);
        edit.commit();
    }

    /**
     * Acts only from the fifth failure on; the dialog can't be cancelled, and its OK button clears
     * the lock and logs out.
     */
    private void guestureWrong(int failedTime) {
        if (failedTime >= 5) {
            GmqAlertDialog dialog = new GmqAlertDialog(this, "达到最大尝试次数，手势密码已关闭。您将自动退出当前账号，请重新登录", "确定", null, new GmqAlertDialog.Callback() {
                
                @Override
                public void onCancel() {
                }
                
                @Override
                public boolean onOk() {
                    MtaNewCfg.count(GuestureCreateActivity.this, "v180_code_error");
                    cleanGuestureAndLoginOut();
                    return false;
                }
            });
            dialog.setCancelble(false);
            dialog.show();
        }
    }
    
    private void cleanGuestureAndLoginOut() {
        // The pattern is zeroed and the flag cleared before logging out, so the next account does
        // not inherit this lock.
        cleanGuesture(this);
        closeGuesture(this);
        LoginBusiness.getInstance().logout();
        AccountHook.onLogout();
        
        Intent intent = new Intent();
        // CLEAR_TOP brings an existing MainActivity in the task to the front and finishes the
        // activities above it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only in unlock verification: the lock can't simply be dismissed, and
        // the user is offered leaving the app instead. Other modes fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && type == 4) {
            GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {
                @Override
                public boolean onOk() {
                    return false;
                }
                
                @Override
                public void onCancel() {
                    // The dialog's cancel path is the one that exits; its OK path does nothing
                    // here.
                    exitApp();
                }
            };
            new ExitDialog(this, callback).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns to the entry screen chosen by isActivityButtomGuid, using CLEAR_TOP and a flag extra
     * ("finished" for GuideActivity, "isFinish" for MainActivity), then closes this screen.
     */
    private void exitApp() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isActivityButtomGuid) {
            intent.setClass(this, GuideActivity.class);
            intent.putExtra("finished", true);
        }else {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("isFinish", true);
        }
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so the flag is down as soon as teardown starts.
        isRunning = false;
        super.onDestroy();
    }
}
