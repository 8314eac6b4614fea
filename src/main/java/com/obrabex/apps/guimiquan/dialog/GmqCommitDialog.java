/*
 * Builder-style dialog with an optional title, a caller-supplied content view, and ok and cancel
 * buttons whose callbacks decide whether a click closes it. The setters only store values.
 * create() builds the Dialog lazily and then applies the title, content, button texts and click
 * handlers. Once the Dialog exists, setContent() runs create() again so that a new view replaces
 * the old one in place. create() also wraps the window's own Window.Callback: every event is
 * forwarded to it except focus changes, which WindowFocusChangeCallback may take over.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 自定义dialog
 *
 */
public class GmqCommitDialog {
    private Context _context = null;
    private String _title = null;
    private View _contentView = null;
    private String _okText = null;
    private String _cancelText = null;
    private ActionCallBack _okCallBack = null;
    private ActionCallBack _cancelCallBack = null;
    /**
     * Applied through setCancelable on each create(). It defaults to true, which lets the back key
     * close the dialog.
     */
    private boolean _isCancelAble = true;
    private DialogInterface.OnKeyListener _onKeyListener = null;
    /**
     * The window's original callback, captured in create() before the wrapper replaces it.
     * WindowCallback forwards to it.
     */
    private Window.Callback _windowCallback;
    private WindowFocusChangeCallback _windowFocusChangeCallback = null;

    private View _dialogView = null;
    private Dialog _dialog = null;

    /**
     * Only stores the context; nothing is inflated until the first show().
     */
    public GmqCommitDialog(Context context) {
        _context = context;
    }

    public GmqCommitDialog setContent(View contentView) {
        // Takes the previously added view out of the dialog_content container, but only if it is
        // still a direct child there, so create() can add a replacement.
        if ((_contentView != null) && (_dialogView != null)) {
            LinearLayout root = (LinearLayout) _dialogView.findViewById(R.id.dialog_content);
            if (_contentView.getParent() == root) {
                root.removeView(_contentView);
            }
        }
        // A view that already has a parent cannot be added elsewhere, so it is rejected with a log
        // and the previous view is kept. If the dialog already exists, create() adds that previous
        // view back.
        if (contentView.getParent() != null) {
            logMsg("the content view has parant");
        } else {
            _contentView = contentView;
        }
        // Example: setContent(A) followed by show() adds A. A later setContent(B) removes A,
        // stores B and calls create() again, which adds B and rebinds the buttons.
        if (_dialog != null) {
            create();
        }
        return this;
    }

    /**
     * With a null callback, the ok button simply closes the dialog.
     */
    public GmqCommitDialog setOkText(String text, ActionCallBack callBack) {
        _okText = text;
        _okCallBack = callBack;
        return this;
    }

    /**
     * Null or empty text hides the cancel button when create() runs.
     */
    public GmqCommitDialog setCancelText(String text, ActionCallBack callBack) {
        _cancelText = text;
        _cancelCallBack = callBack;
        return this;
    }

    private void create() {
        if (_dialog == null) {
            // Only the first call inflates and builds the Dialog. Later calls reuse _dialogView
            // and reapply the settings.
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _dialogView= inflater.inflate(R.layout.layout_commit_dialog, null);
            _dialog = DialogFactory.createCenterDialog(_context, _dialogView, R.style.dialog, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f, true);
            // The original callback must be read before setCallback installs the wrapper. Read
            // afterwards, it would be the wrapper itself, and every forwarded call would recurse.
            _windowCallback = _dialog.getWindow().getCallback();
            _dialog.getWindow().setCallback(new WindowCallback());
        }
        TextView title = (TextView) _dialogView.findViewById(R.id.dialog_title);
        LinearLayout content = (LinearLayout) _dialogView.findViewById(R.id.dialog_content);
        Button cancelBtn = (Button) _dialogView.findViewById(R.id.dialog_cancel);
        Button okBtn = (Button) _dialogView.findViewById(R.id.dialog_ok);

        // The title view is shown only when _title is non-null and non-empty; otherwise it is
        // hidden.
        if ((_title == null) || (_title.length() <= 0)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(_title);
        }

        int screenWidth = DeviceInfo.getScreenWidth(_context);
        // The value from getDensity is truncated to an int before the multiplication, so 2.75
        // gives 2 * 400 = 800.
        int maxDialogWidth = (int) DeviceInfo.getDensity(_context) * 400;
        if (_contentView == null) {
            logMsg("no content view");
        } else if (maxDialogWidth >= screenWidth) {
            content.addView(_contentView);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxDialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            content.addView(_contentView, lp);
        }

        // The ok label is replaced whenever _okText is non-null. When it is null, the layout's own
        // label stays.
        if ((_okText != null) && (_okText.length() >= 0)) {
            okBtn.setText(_okText);
        }
        if ((_cancelText != null) && (_cancelText.length() > 0)) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(_cancelText);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's return value decides whether the dialog closes: false keeps it
                // open and true lets it cancel. With no callback, it always cancels.
                if (_cancelCallBack != null) {
                    boolean isDissmiss = _cancelCallBack.onAction();
                    if (!isDissmiss) {
                        return;
                    }
                }
                // cancel() runs any cancel listener on the Dialog, unlike the dismiss() used by
                // the ok button.
                _dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the cancel button, except that closing uses dismiss().
                if (_okCallBack != null) {
                    boolean isDissmiss = _okCallBack.onAction();
                    if (!isDissmiss) {
                        return;
                    }
                }
                _dialog.dismiss();
            }
        });

        _dialog.setCancelable(_isCancelAble);
        // The key listener is set only when one is stored. A null value leaves any earlier
        // listener on the Dialog in place.
        if (_onKeyListener != null) {
            _dialog.setOnKeyListener(_onKeyListener);
        }
    }

    public void show() {
        // create() runs only on the first show(). Changes made through the other setters after that
        // do not reach the built dialog until setContent() is called.
        if (_dialog == null) {
            create();
        }
        _dialog.show();
    }

    private void logMsg(String msg) {
        SwitchLogger.d("GmqCommitDialog", msg);
    }

    /**
     * Passes each Window.Callback method unchanged to _windowCallback, so the dialog behaves as
     * before except for focus changes.
     */
    private class WindowCallback implements Window.Callback {

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return _windowCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return _windowCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return _windowCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return _windowCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return _windowCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return _windowCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return _windowCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return _windowCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return _windowCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return _windowCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return _windowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            _windowCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            _windowCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // The original handler is called only when no focus callback is set or the callback
            // returns false. A return of true means the change was fully handled.
            boolean isHandle = false;
            if (_windowFocusChangeCallback != null) {
                isHandle = _windowFocusChangeCallback.onChange(hasFocus);
            }
            if (!isHandle) {
                _windowCallback.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        public void onAttachedToWindow() {
            _windowCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            _windowCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            _windowCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return _windowCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return _windowCallback.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
            return _windowCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
            return _windowCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            _windowCallback.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            _windowCallback.onActionModeFinished(mode);
        }
    }

    /**
     * Returns true when it has handled the focus change itself, which stops the window's own
     * handler from running.
     */
    public interface WindowFocusChangeCallback {
        public boolean onChange(boolean hasFocus);
    }

    /**
     * Returns true to let the dialog close after the click, or false to keep it showing.
     */
    public interface ActionCallBack {
        public boolean onAction();
    }
}
