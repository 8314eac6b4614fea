/*
 * Image-captcha screen for a phone number passed in through start. onCreate closes at once if the
 * number is missing; otherwise it binds the views and loads a captcha image from
 * /render/captcha.php for that phone. commit sends the typed text and the phone to
 * image_captcha_check.json. Success closes the screen; failure shows an error and loads a new
 * image. A loading dialog covers each image load and each check.
 */
package com.obrabex.apps.guimiquan.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerificationActivity extends BaseActivity {

    /**
     * Phone from the phone_num extra; both the image URL and the check request use it.
     */
    private String _phoneString;

    private EditText _numEdit;
    private ImageView _numImage;

    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    //返回按钮
                    finish();
                    break;
                case R.id.gmq_user_verification_commit:
                    //“确定”按钮
                    commit();
                    break;
                case R.id.gmq_user_verification_refresh:
                    //刷新验证码
                    refreshVerifyNum();
                    break;
                default :
                    break;
            }
        }
    };



    public static void start(Activity activity, String phone){
        // Shows a tip instead of starting when there is no activity or no phone.
        if(activity == null || TextUtils.isEmpty(phone)){
            GmqTip.show(activity, "数据出错了");
            return;
        }
        Intent intent = new Intent(activity, UserVerificationActivity.class);
        intent.putExtra("phone_num", phone);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmq_user_verification_layout);
        // Without a phone there is no captcha to load, so the screen closes before any view is
        // bound.
        if(!initData()){
            GmqTip.show(this, "数据出错了");
            finish();
            return;
        }

        initView();

        // The first image is requested as soon as the views exist.
        refreshVerifyNum();
    }

    private boolean initData() {
        _phoneString = getIntent().getStringExtra("phone_num");
        if (TextUtils.isEmpty(_phoneString)) return false;
        return true;
    }

    private void initView() {

        initTitleView();

        initVerifyView();

    }

    private void initTitleView() {
        TextView tv = (TextView)findViewById(R.id.text);
        tv.setText("填写验证码");

        findViewById(R.id.GMQ_modifyBtn).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(_onClickListener);
    }

    private void initVerifyView() {
        _numImage = (ImageView) findViewById(R.id.gmq_user_verification_img);
        _numEdit = (EditText) findViewById(R.id.gmq_user_verification_editText);
        TextView refreshTv = (TextView) findViewById(R.id.gmq_user_verification_refresh);

        findViewById(R.id.gmq_user_verification_commit).setOnClickListener(_onClickListener);
        refreshTv.setOnClickListener(_onClickListener);
        //文字下划线设置
        refreshTv.getPaint().setFlags(refreshTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    private void commit(){
        final String numStr = _numEdit.getText().toString();
        // Empty input is caught here, and no request is sent.
        if(TextUtils.isEmpty(numStr)){
            GmqTip.show(this, "请输入验证码");
            return;
        }

        GmqLoadingDialog.create(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", _phoneString);
        params.put("captcha", numStr);

        // The reply body is not used: doParse returns null and onSuccess only closes the screen.
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<>(this, new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                GmqLoadingDialog.cancel();
                finish();
            }

            @Override
            public void onError(int status_code, JSONObject jsonObj) {
                GmqLoadingDialog.cancel();
                GmqTip.show(UserVerificationActivity.this, "验证码错误");
                // A failed check loads a new image, so the next attempt is made against a fresh
                // captcha.
                refreshVerifyNum();
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return null;
            }

        });

        // Sent through startGetting with phone and captcha as parameters.
        helper.startGetting("/mobi/v1/captcha/image_captcha_check.json", params);
    }

    private void refreshVerifyNum(){
        SwitchLogger.d(UserVerificationActivity.class.getSimpleName(), "refresh verify num");

        GmqLoadingDialog.create(this);

        // The phone is appended to the query string as it is.
        String url = ServerCfg.HOST + "/render/captcha.php?phone=" + _phoneString;
        BitmapLoadingListener listener = new BitmapLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                GmqLoadingDialog.cancel();
                GmqTip.show(UserVerificationActivity.this, "刷新验证码失败，请点击刷新");
                // Clears the old image on failure, so the previous captcha no longer shows.
                _numImage.setImageBitmap(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                GmqLoadingDialog.cancel();
                // Clears the typed text once a new image arrives, since that text was for the
                // previous image.
                _numEdit.setText("");
            }
        };

        // Each refresh loads from the same URL, with type_none_cache passed to the loader.
        BitmapLoader.executeWithoutSuffix(url, _numImage, "type_none_cache", listener);
    }

}
