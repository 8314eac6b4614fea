/*
 * Drives the reply bar while the input box holds text. On entry it shows the audio, text and send
 * controls, hides the IME, more and record controls, and registers itself as click and touch
 * listener. Moves to other states go through ReplyStatePool and _stateCB, which receives both this
 * state and the target. outState removes only the text watcher; the click and touch listeners set
 * here are left in place.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.DetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

/**
 * Reply bar state while the input box holds text: the send button shows, and emptying the box
 * drops back to the normal state, 5.
 */
class ReplyTextState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created lazily by getInputTextWatcher and then reused, so the instance added in
     * setViewAction is the same one removed in outState.
     */
    private InputTextWatcher _inputTextWatcher;

    @Override
    public void inState() {
        // An empty box has nothing to send, so the state hands straight over to state 5 without
        // wiring any listeners.
        if (_replyView.getSmileEditText().getText().length() <= 0) {
            changeToNormalState();
        } else {
            initViewToState();
            setViewAction();
            _replyView.showImeIfNoOtherInputShowing();
        }
    }

    private void initViewToState() {
        _replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
        _replyView.getTextImputLayout().setVisibility(View.VISIBLE);
        _replyView.getSendBtn().setVisibility(View.VISIBLE);

        _replyView.getImeSelectBtn().setVisibility(View.GONE);
        _replyView.getMoreSelectBtn().setVisibility(View.GONE);
        _replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
    }

    private void setViewAction() {
        _replyView.getAudioSelectBtn().setOnClickListener(this);
        _replyView.getAudioRecordCheckBox().setOnClickListener(this);
        _replyView.getFaceCheckBox().setOnClickListener(this);

        SmileEditText smileEditText = _replyView.getSmileEditText();
        // Registered on each entry with text, so every edit reaches afterTextChanged and can
        // trigger the switch to state 5.
        smileEditText.addTextChangedListener(getInputTextWatcher());
        _replyView.getSmileEditText().setOnTouchListener(this);

        _replyView.getSendBtn().setOnClickListener(this);
    }

    @Override
    public void outState() {
        // Removing this exact instance stops later edits from firing changeToNormalState once the
        // bar has left this state.
        _replyView.getSmileEditText().removeTextChangedListener(getInputTextWatcher());
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The audio record checkbox also gets this listener but matches
        // no branch, so its clicks do nothing in this state.
        if (_replyView.getAudioSelectBtn().getId() == v.getId()) {
            changeToAudioState();
        } else if (_replyView.getFaceCheckBox().getId() == v.getId()) {
            // A CompoundButton has already toggled when its click listener runs, so checked means
            // the user just asked for the face panel.
            if (_replyView.getFaceCheckBox().isChecked()) {
                _replyView.showFaceInput();
            } else {
                _replyView.showImeInput();
            }
        } else if (_replyView.getSendBtn().getId() == v.getId()) {
            // Sending is handed to _replyCB; this state neither reads nor clears the box.
            _replyCB.onSendMsg();
        }
    }

    private void changeToAudioState() {
        // The pool keys states by number; 2 is the audio state and 5 the normal state.
        AbsReplyState targetState = ReplyStatePool.create(2);
        _stateCB.onStateChange(this, targetState);
    }

    private void changeToNormalState() {
        AbsReplyState targetState = ReplyStatePool.create(5);
        _stateCB.onStateChange(this, targetState);
    }

    /**
     * Touching the box unchecks the face toggle and brings the keyboard back. Returning false lets
     * the EditText still handle the touch itself, such as placing the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        _replyView.getFaceCheckBox().setChecked(false);
        _replyView.showImeInput();
        return false;
    }

    private InputTextWatcher getInputTextWatcher() {
        if (null == _inputTextWatcher) {
            _inputTextWatcher = new InputTextWatcher(_activity, _replyView.getSmileEditText(),
                    null);
        }
        return _inputTextWatcher;
    }

    private class InputTextWatcher extends DetailTextWatcher {

        public InputTextWatcher(Context context, SmileEditText editText, TextView limitTextView) {
            super(context, editText, limitTextView);
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The parent's handling runs first, and only then is the length checked.
            super.afterTextChanged(s);
            // Deleting the last character moves the bar back to state 5 on the spot.
            if (s.length() <= 0) {
                changeToNormalState();
            }
        }

    }

}
