/*
 * Bottom input bar for a live room that switches between an operate layout, with an entrance text
 * and share button, and an edit layout holding a SmileEditText. Tapping the entrance, if the
 * listener allows it, shows the edit layout and only then attaches the input-type switch listener.
 * showOperateLayout reverses this and detaches that listener before unchecking the switch, so the
 * reset raises no onInputTypeSwitch. Send, reply switch, input type switch, share and the layout
 * change are all reported to one OnViewEventListener, each call guarded against a null listener.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileEditText;

public class LiveInputView extends RelativeLayout {

    private TextView inputEntranceTxt;
    private RelativeLayout inputOperateLayout;
    private CheckBox inputReplySwitchCheckBox;
    private Button inputSendBtn;
    private LinearLayout inputEditLayout;
    private SmileEditText inputEditText;
    private CheckBox inputTypeSwitchCheckBox;
    private ImageView inputShareImageView;

    private OnViewEventListener onViewEventListener;

    public LiveInputView(Context context) {
        super(context);
        init();
    }

    public LiveInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_input_layout, this, true);

        inputEntranceTxt = (TextView) findViewById(R.id.live_input_entrance_txt);
        inputOperateLayout = (RelativeLayout) findViewById(R.id.live_input_operate_layout);
        inputReplySwitchCheckBox = (CheckBox) findViewById(R.id.input_reply_isture_checkbox);
        inputTypeSwitchCheckBox = (CheckBox) findViewById(R.id.input_type_switch_checkbox);
        inputSendBtn = (Button) findViewById(R.id.input_send_btn);
        inputEditLayout = (LinearLayout) findViewById(R.id.live_input_edit_layout);
        inputEditText = (SmileEditText) findViewById(R.id.input_smile_edit);
        inputShareImageView = (ImageView) findViewById(R.id.input_share_btn);

        // The input-type checkbox deliberately gets no listener here; it is attached only when the
        // edit layout is opened.
        inputEntranceTxt.setOnClickListener(inputEntranceClickListener);
        inputReplySwitchCheckBox.setOnCheckedChangeListener(inputReplySwitchCheckedChangeListener);
        inputSendBtn.setOnClickListener(inputSendClickListener);
        inputEditText.setOnClickListener(inputEditTextClickListener);
        inputShareImageView.setOnClickListener(inputShareClickListener);
    }


    public SmileEditText getInputEditText(){
        return inputEditText;
    }

    public void showOperateLayout() {
        inputEditLayout.setVisibility(GONE);
        inputOperateLayout.setVisibility(VISIBLE);
        // Detaching first means setChecked(false) below does not report a switch to the event
        // listener.
        inputTypeSwitchCheckBox.setOnCheckedChangeListener(null);
        inputTypeSwitchCheckBox.setChecked(false);
    }

    /**
     * A checked input-type switch is read as the face panel being shown.
     */
    public boolean isFaceShowing(){
        return inputTypeSwitchCheckBox.isChecked();
    }

    /**
     * Despite its name, this sets the listener for every event of the view, not just the entrance.
     */
    public void setOnEntranceShowListener(OnViewEventListener listener) {
        this.onViewEventListener = listener;
    }

    public void showEntrance() {
        inputEntranceTxt.setVisibility(VISIBLE);
    }

    public void hideEntrance() {
        inputEntranceTxt.setVisibility(GONE);
    }

    /**
     * Returns the reply checkbox state as is: checked means reply is reported as turned off.
     */
    public boolean isReplyTurnOff(){
        return inputReplySwitchCheckBox.isChecked();
    }

    private OnClickListener inputEditTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the text field unchecks the input-type switch; while in edit mode its
            // listener is attached, so this reports onInputTypeSwitch(false).
            inputTypeSwitchCheckBox.setChecked(false);
        }
    };

    private OnClickListener inputSendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != onViewEventListener){
                // The current text is sent as is; the field is not cleared here.
                onViewEventListener.onSend(inputEditText.getText().toString());
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener inputReplySwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(null != onViewEventListener){
                onViewEventListener.onReplySwitch(isChecked);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener inputTypeSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(null != onViewEventListener){
                onViewEventListener.onInputTypeSwitch(isChecked);
            }
        }
    };

    private OnClickListener inputShareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != onViewEventListener){
                onViewEventListener.onShare();
            }
        }
    };

    private OnClickListener inputEntranceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A listener can veto opening the edit layout by returning false; with no listener the
            // layout always opens.
            if(null != onViewEventListener && !onViewEventListener.isEnableToShowInput()){
                return;
            }

            inputEditLayout.setVisibility(VISIBLE);
            inputOperateLayout.setVisibility(GONE);
            // Attached only now, so type-switch changes are reported only while the edit layout is
            // shown.
            inputTypeSwitchCheckBox.setOnCheckedChangeListener(inputTypeSwitchCheckedChangeListener);
            if(null != onViewEventListener){
                // Called after the layouts are swapped, so the operate layout is already gone.
                onViewEventListener.onOperateLayoutHide();
            }
        }
    };

    public interface OnViewEventListener {
        boolean isEnableToShowInput();

        void onOperateLayoutHide();

        void onSend(String msg);

        void onInputTypeSwitch(boolean isChecked);

        void onReplySwitch(boolean isChecked);

        void onShare();
    }
}
