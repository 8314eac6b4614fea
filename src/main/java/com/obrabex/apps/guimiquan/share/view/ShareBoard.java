/*
 * Shows a full-screen popup of share platforms in a grid, built once in the constructor and reused
 * by showShareBoard and dismissShareBoard. The constructor inflates the layout, wires the grid
 * adapter and the dismiss paths, then wraps the view in a focusable PopupWindow; the styling
 * setters change those views afterwards. A tap on a grid cell goes from the adapter to
 * onClickShare, which passes the platform to the caller's listener and then closes the popup. When
 * the origin tag is non-empty, opening the board and tapping the backdrop each log a counting
 * event tagged with it.
 */
package com.obrabex.apps.guimiquan.share.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.view.ShareBoardAdapter.OnClickShareListener;

import java.util.List;
import java.util.Properties;

public class ShareBoard implements OnClickShareListener {
    private View                _view;
    private PopupWindow         _popWindow;

    private GridView            _gridView;
    private TextView            _lableTxt;
    private TextView            _shadowDividerTxt;
    private ImageView           _topDividerImageView;
    private Button              _cancelBtn;
    private ShareBoardAdapter   _shareBoardAdapter;

    private Activity            _activity;
    private List<SharePlatform> _sharePlatformList;
    private int                 _platformColumnNum;

    private String              _from;
    private OnClickShareListener _onClickShareListener;

    public ShareBoard(Activity activity, List<SharePlatform> sharePlatformList, int platformColumnNum, String from) {
        _activity = activity;
        _sharePlatformList = sharePlatformList;
        _platformColumnNum = platformColumnNum;
        _from = from;
        initPopWindow();
    }

    public void setOnClickShareListener(OnClickShareListener listener) {
        _onClickShareListener = listener;
    }

    /**
     * The content view must be inflated first, because the grid, cancel button and popup setup all
     * read _view.
     */
    private void initPopWindow() {
        initContentView();
        initGridView();
        initCancleBtn();
        initPopupWindow();
        // A finishing activity skips only the dimming step; the popup is already built by now.
        if (_activity.isFinishing()) {
            return;
        }
        if (_activity instanceof Activity) {
            WindowManager windowManager = _activity.getWindowManager();
            // The dim settings are applied only when the view already holds WindowManager layout
            // params; a null value fails this check, so nothing changes then.
            if (_view.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) _view.getLayoutParams();
                lp.dimAmount = 0.5f;
                lp.flags |= LayoutParams.FLAG_DIM_BEHIND;
                windowManager.updateViewLayout(_view, lp);
            }
        }
    }

    private void initPopupWindow() {
        // Passing true makes the popup focusable, which together with the focusable view below
        // lets it receive key events such as Back.
        _popWindow = new PopupWindow(_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        _popWindow.setOutsideTouchable(true);
        _popWindow.setBackgroundDrawable(null);
        _popWindow.setAnimationStyle(R.style.popup_window_share_anim);

        _view.setFocusable(true);
        _view.setFocusableInTouchMode(true);
        // Every key event that reaches the view calls dismissShareBoard; the event is consumed
        // only when the popup was showing.
        _view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return dismissShareBoard();
            }
        });
    }

    private void initContentView() {
        _view = LayoutInflater.from(_activity).inflate(R.layout.share_dialog, null);
        _lableTxt = (TextView) _view.findViewById(R.id.share_dialog_label);
        _gridView = (GridView) _view.findViewById(R.id.share_dialog_listview);
        _cancelBtn = (Button) _view.findViewById(R.id.share_dialog_cancel);
        _topDividerImageView = (ImageView) _view.findViewById(R.id.share_dialog_divider);
        _shadowDividerTxt = (TextView) _view.findViewById(R.id.shadow_divider);
        // Taps landing on the root view itself, not on a child that handles its own clicks, count
        // as a cancel: the event is logged when _from is set, then the popup closes.
        _view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!TextUtils.isEmpty(_from)) {
	               	Properties props = new Properties();
	               	props.put("position", _from);
	               	MtaNewCfg.count(_activity, "v190_share_cancel", props);
            	} 
            	dismissShareBoard();
            }
        });
    }
    
    /**
     * Finds the same button as _cancelBtn; unlike a backdrop tap, this path closes the popup
     * without logging a cancel event.
     */
    private void initCancleBtn() {
        Button cancelBtn = (Button)_view.findViewById(R.id.share_dialog_cancel);
        cancelBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareBoard();
            }
        });
    }

    private void initGridView() {
        _gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _gridView.setNumColumns(_platformColumnNum);
        _shareBoardAdapter = new ShareBoardAdapter(_activity, _sharePlatformList);
        // The board receives cell taps itself so it can forward them and then close.
        _shareBoardAdapter.setOnClickShareListener(this);
        _gridView.setAdapter(_shareBoardAdapter);
    }

    /**
     * The flag is cleared even when nothing is showing; the result is true only when this call
     * actually dismissed the popup, which the key listener uses to decide whether to consume the
     * key.
     */
    public boolean dismissShareBoard() {
        _isShareBoardShow = false;
        if (null != _popWindow && _popWindow.isShowing()) {
            _popWindow.dismiss();
            return true;
        }
        return false;
    }

    public void showShareBoard(View view) {
        // The flag and the view event are set before the finishing check, so isShareBoardShow can
        // report true while nothing appears.
        _isShareBoardShow = true;
        if(!TextUtils.isEmpty(_from)) {
        	Properties props = new Properties();
        	props.put("position", _from);
        	MtaNewCfg.count(_activity, "v190_shareAll_pv", props);
        }
        if (_activity.isFinishing()) {
            return;
        }
        if (null != _popWindow && !_popWindow.isShowing()) {
            View parent = view;
            if (null == parent) {
                parent = _view;
            }
            // Bottom gravity with zero offsets places the popup against the bottom edge; with no
            // anchor given, the board's own view is used as the parent.
            _popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reflects the last show or dismiss request, not whether the popup is really on screen.
     */
    private boolean _isShareBoardShow;

    public boolean isShareBoardShow() {
        return _isShareBoardShow;
    }

    @Override
    public void onClickShare(SharePlatform platform) {
        // The caller sees the chosen platform before the popup closes; with no listener set, a tap
        // only closes it.
        if (null != _onClickShareListener) {
            _onClickShareListener.onClickShare(platform);
        }
        dismissShareBoard();
    }

    public void setBackgroundColor(int backgroundColor) {
        // If any of the three views is missing, none is changed.
        if (null == _lableTxt || null == _gridView || null == _cancelBtn) {
            return;
        }
        _lableTxt.setBackgroundColor(backgroundColor);
        _gridView.setBackgroundColor(backgroundColor);
        _cancelBtn.setBackgroundColor(backgroundColor);
    }

    public void setTextColor(int textColor) {
        if (null == _lableTxt || null == _shareBoardAdapter || null == _cancelBtn) {
            return;
        }
        _lableTxt.setTextColor(textColor);
        _cancelBtn.setTextColor(textColor);
        // The adapter stores the color and refreshes the grid, so cells built later use it too.
        _shareBoardAdapter.setTextColor(textColor);
    }

    public void setDividerRes(int res) {
        _topDividerImageView.setBackgroundResource(res);
    }

    public void setShadowResource(int res){
        _shadowDividerTxt.setBackgroundResource(res);
    }
}
