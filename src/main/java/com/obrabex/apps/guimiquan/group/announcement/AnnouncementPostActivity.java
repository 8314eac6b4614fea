/*
 * Lets a user write and publish a group announcement for the group id from the launching intent,
 * with an emoji panel and a live count of remaining characters. The edit text, the input and emoji
 * check boxes and the emoji panel share state. hideFaceLayout, selectedInputBtn and
 * unselectedInputBtn keep the keyboard, the panel and both check boxes consistent as the user
 * switches between them. Publishing validates the trimmed text, then sends it through
 * AnnouncementLogic under a loading dialog. On success the activity finishes with RESULT_OK so the
 * detail screen reloads; on error it shows the server's message or a generic network tip.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.smile.SmileEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementPostActivity extends BaseActivity implements View.OnClickListener {
    private AnnouncementLogic logic;
    
    private String groupId = "";
    private LinearLayout dotLayout = null;
    private ViewPager faceViewPager = null;
    
    private SoftInputBusiness softInputBusiness = null;
    
    private CheckBox faceCheckBox;
    private CheckBox inputCheckBox;
    private FrameLayout faceLayout;
    private SmileEditText smileEditText;
    private TextView limtTipsTxt;
    
    /**
     * Time in milliseconds of the last publish attempt that passed validation; starting at 0 lets
     * the first attempt through.
     */
    private long beforeTime = 0L;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_post);
        getIntentData();
        logic = new AnnouncementLogic(this);
        softInputBusiness = new SoftInputBusiness(this);
        init();
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }
        groupId = intent.getStringExtra("intent_key_groupid");
    }
    
    private void init() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.publish_btn).setOnClickListener(this);
        inputCheckBox = (CheckBox) findViewById(R.id.bottom_input_btn);
        faceCheckBox = (CheckBox) findViewById(R.id.bottom_face_btn);
        smileEditText = (SmileEditText) findViewById(R.id.reply_content_editText);
        smileEditText.bindSmileParser(SmileBusiness.getSmileParser(this));
        smileEditText.setFocusable(true);
        smileEditText.requestFocus();
        limtTipsTxt = (TextView) findViewById(R.id.limited_number_txt);
        faceLayout = (FrameLayout) findViewById(R.id.face_layout);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        faceViewPager = (ViewPager) findViewById(R.id.view_pager);
        smileEditTextAddWatch();
        smileEditTextClick();
        initFace();
        faceCheckBoxClick();
        inputBtnClick();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_btn:
            hideInput();
            finish();
            break;
        case R.id.publish_btn:
            postAnnouncement();
            break;
        default:
            break;
        }
    }
    
    private void hideInput() {
        if(smileEditText != null) {
            GmqUtil.hideSoftInput(this, smileEditText);
        }
    }
    
    private void inputBtnClick() {
        // The check box has already toggled when onClick runs, so unchecked means hide the
        // keyboard, and checked means show it and close the emoji panel.
        inputCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inputCheckBox.isChecked()) {
                    softInputBusiness.hideSoftInput(smileEditText);
                } else {
                    softInputBusiness.showEditSoftInput(smileEditText);
                    hideFaceLayout(false);
                }
            }
        }); 
    }
    
    private void initFace() {
        FaceGridView faceGridView = new FaceGridView(this, smileEditText, dotLayout, faceViewPager);
        faceGridView.setLineNum(4);
        // This 5000 limit matches the EditTextWatcher limit and the check in postAnnouncement;
        // changing one without the others lets them disagree.
        faceGridView.setMax_text_length(5000);
        faceGridView.initFace();
    }
    
    private void smileEditTextAddWatch() {
        smileEditText.addTextChangedListener(new EditTextWatcher(5000, 
                new EditTextWatcher.Callback() {
                    @Override
                    public void onMaxLength(String content, int diffTextCount) {
                        smileEditText.setText(content);
                        smileEditText.setSelection(content.length());
                        Tip.show(AnnouncementPostActivity.this, getString(R.string.limited_number_for_5000));
                        limtTipsTxt.setText(diffTextCount + "");
                    }

                    @Override
                    public void onInput(String content, int diffTextCount) {
                        limtTipsTxt.setText(diffTextCount + "");
                    }
                }));
    }
    
    private void faceCheckBoxClick() {
        faceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smileEditText.requestFocus();
                // If the panel is showing, this tap switches back to typing: it hides the panel,
                // shows the keyboard and checks the input box.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    softInputBusiness.showEditSoftInput(smileEditText);
                    selectedInputBtn();
                } else {
                    unselectedInputBtn();
                    // 延迟显示表情层
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faceLayout.setVisibility(View.VISIBLE);
                            }
                        }, 150);
                }
            }
        });
    }
    
    private void smileEditTextClick() {
        smileEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the text closes the emoji panel with the keyboard shown and checks the
                // input box; returning false leaves the touch to the edit text so cursor placement
                // still works.
                hideFaceLayout(true);
                selectedInputBtn();
                return false;
            }
        });
    }
    
    /**
     * Returns true only when the panel was visible and has now been hidden; onKeyDown uses this to
     * decide whether back closes the panel or the screen.
     */
    public boolean hideFaceLayout(boolean isShowSoftInput) {
        if (faceLayout.getVisibility() == View.VISIBLE) {
            if (isShowSoftInput) {
                softInputBusiness.showEditSoftInput(smileEditText);
            }
            faceCheckBox.setChecked(false);
            faceLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
    
    public void selectedInputBtn() {
        inputCheckBox.setChecked(true);
        // hideFaceLayout(false) does not raise the keyboard itself; it only closes the panel and
        // unchecks the emoji box if the panel is open.
        hideFaceLayout(false);
    }
    
    public void unselectedInputBtn() {
        softInputBusiness.hideSoftInput(smileEditText);
        inputCheckBox.setChecked(false);
    }
    
    private void postAnnouncement() {
        // The length rules apply to the trimmed text, which must have at least 5 and at most 5000
        // characters, so leading spaces followed by four letters are rejected.
        String content = smileEditText.getText().toString().trim();
        if(content.length() < 5) {
            Tip.show(this, "不少于5个字哦");
            return;
        }
        if(content.length() > 5000) {
            Tip.show(this, getResources().getString(R.string.limited_number_for_5000));
            return;
        }
        if(NetUtil.isConnected(this) == false) {
            Tip.show(this, getResources().getString(R.string.net_error_tip));
            return;
        }
        // Repeat taps within 3000 ms of the last accepted attempt are ignored. With beforeTime at
        // 10000, a tap at 11500 gives 1500 and returns, while a tap at 13000 gives exactly 3000
        // and goes through. beforeTime is set before the request, so a failed request also blocks
        // another attempt for that time.
        long nowTime = System.currentTimeMillis();
        if((nowTime - beforeTime) < 3000) {
            return;
        }
        beforeTime = nowTime;
        hideInput();
        GmqLoadingDialog.create(this, "发布中...");
        logic.postAnnouncement(groupId, content, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object result) {
                GmqLoadingDialog.cancel();
                postAnnounceSucc();
            }

            @Override
            public void onError(int errorCode, JSONObject response) {
                // If the activity is already finishing, the error is dropped before the dialog or
                // any tip is touched.
                if(AnnouncementPostActivity.this.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                // A non-empty msg field in the error response is shown as it is; a missing or
                // empty one falls back to the generic network tip.
                if(response != null && response.has("msg")) {
                    String msg = response.optString("msg", "");
                    if(msg.length() > 0) {
                        Tip.show(AnnouncementPostActivity.this, msg);  
                    } else {
                        Tip.show(AnnouncementPostActivity.this, R.string.net_error_tip);
                    }
                } else {
                    Tip.show(AnnouncementPostActivity.this, R.string.net_error_tip);
                }
            }

            @Override
            public Object doParse(JSONObject response) throws JSONException {
                return null;
            }
        });
    }
    
    private void postAnnounceSucc() {
        Tip.show(this, "群公告发布成功");
        // RESULT_OK with no data is all the detail screen checks for before reloading.
        setResult(Activity.RESULT_OK, null);
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (softInputBusiness != null) {
            softInputBusiness.hideSoftInput(this);
        }
    }
    
    /**
     * Every exit, including a successful post, passes through here, so the keyboard is hidden and
     * the input box unchecked before the activity closes.
     */
    @Override
    public void finish() {
        softInputBusiness.hideSoftInput(smileEditText);
        unselectedInputBtn();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unselectedInputBtn();
            // With the panel open, back only closes it and returns false without calling super;
            // with the panel closed, the activity finishes and the key still reaches the
            // superclass.
            if (hideFaceLayout(false)) {
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
