/*
 * Collects the nickname, password, optional avatar and at least one interest label for a phone
 * registration, then submits them through PhonePasswdModel. The phone and code arrive as intent
 * extras. Labels load from NetLabelModel into _allLabelList, and locally saved picks are
 * pre-selected into _labelSet, which the renderer and EditLabelLogic share. On submit, the input
 * is validated and the selected label ids are joined into one string. The registration is then
 * sent at once, or, when a photo was picked, the photo is first uploaded through
 * UpLoadUserIconLogic so its avatar string goes along. On success it records logon state and the
 * chosen labels, then moves on to RecommendTopicActivity.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.obrabex.apps.guimiquan.AppState;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.TakeAndCutPhotoLogic;
import com.obrabex.apps.guimiquan.common.UpLoadUserIconLogic;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.CantLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdModel;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.EditLabelLogic;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelViewRenderer;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStrategy;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.NetLabelModel;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PhoneRegisterSetPasswdActivity extends BaseActivity {
    
    private static final String LOG_TAG = "PhoneRegisterSetPasswdActivity";
    
    private ImageView _photoImg;
    private LoginBusiness _loginBusiness;
    
    private UpLoadUserIconLogic _upLoadIconLogic;
    private TakeAndCutPhotoLogic _takeAndCutPhotoLogic;
    
    /**
     * Read from the launching intent in getPhoneAndCode and passed unchanged into
     * RegisterUserInfo; either is null if its extra is absent.
     */
    private String _phone = null;
    private String _code = null;
    private String _passwd = null;
    private String _nickName = null;
    /**
     * Avatar string returned by the upload; set back to null whenever a new photo is picked, so
     * finishRegister uploads again instead of reusing the old result.
     */
    private String _avatar = null;
    /**
     * Selected label ids joined with '|', rebuilt from _labelSet on submit.
     */
    private String labels = null;
    /**
     * Set once the photo picker returns a file; decides whether submit goes through the upload
     * path.
     */
    private boolean _isPhotoSelected = false;
    
    private TableLayout _labelLayout;
    private EditLabelLogic editLabelLogic;
    private LabelViewRenderer labelViewRenderer;
    /**
     * _allLabelList and _labelSet are the same instances handed to the renderer's data map, so
     * they must be refilled in place (clear/addAll) rather than reassigned.
     */
    private List<LabelEntity> _allLabelList = new ArrayList<LabelEntity>();
    private Set<LabelEntity> _labelSet =  new HashSet<LabelEntity>();
    private PageDataTipsViewBusiness _dataTipsBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register_set_passwd_activity);
        
        MtaNewCfg.count(this, "v310_register_step", "edit_pv");
        
        _loginBusiness = LoginBusiness.getInstance();
        _upLoadIconLogic = new UpLoadUserIconLogic(this);
        _takeAndCutPhotoLogic = new TakeAndCutPhotoLogic(this);
        
        // Phone and code are read before the views are set up; initView ends by starting the label
        // request.
        getPhoneAndCode();
        initView();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Forwards results so the picker and crop flow started in takePhoto can deliver the chosen
        // file.
        _takeAndCutPhotoLogic.onActivityResult(requestCode, resultCode, data);
    }
    
    private void getPhoneAndCode() {
        Intent intent = getIntent();
        _phone = intent.getStringExtra("phone");
        _code = intent.getStringExtra("code");
    }
    
    private void initView() {
        // The tips view comes first because initLabelData, called last, shows the loading state
        // through it; the renderer from initLabelView must also exist before labels arrive.
        initDataTipsView();
        initLabelView();
        initBackBtn();
        initPhotoImage();
        initPasswd();
        initNickName();
        initSubmit();
        initSoftInput();
        initLabelData();
    }

    private void initLabelView() {
        _labelLayout = (TableLayout) findViewById(R.id.register_label_table);
        LabelViewRenderer.LabelDataViewMap dataViewMap = new LabelViewRenderer.LabelDataViewMap(
                _allLabelList, _labelSet, R.layout.phone_register_label_item);
        labelViewRenderer = new LabelViewRenderer(this, dataViewMap, _labelLayout, 4);
        editLabelLogic = new EditLabelLogic(this);
        
        labelViewRenderer.setOnItemClickListener(new LabelViewRenderer.OnItemClickListener() {
            @Override
            public void onItemClick(TableLayout tableLayout, View itemView, int position) {
                // Each item view carries its LabelEntity as its tag; clicks on views without one
                // are ignored, otherwise the entity and the shared _labelSet go to EditLabelLogic.
                final LabelEntity entity = (LabelEntity)itemView.getTag();
                if (entity != null) {
                    editLabelLogic.clickIdentityLabel(itemView, entity, _labelSet);
                }
            }
        });
    }
    
    private void initLabelData() {
        showLoading();
        NetLabelModel.getInstance().getAllLabels(this, new ILabelStrategy.Callback(){
            @Override
            public void onSucc(List<LabelEntity> dataList) {
                // The tips view is hidden even when dataList is null; in that case the old list is
                // kept and nothing is re-rendered.
                showData();
                if (null == dataList) return;
                _allLabelList.clear();
                _allLabelList.addAll(dataList);
                
                initLabelSuccess();
            }

            @Override
            public void onFail(int ret) {
                // The error state offers a retry that reruns initLabelData.
                showError();
            }});
    }

    private void initLabelSuccess() {
        LocalLabelModel localLabelModel = new LocalLabelModel(this);
        // Without locally saved labels the table renders with nothing pre-selected; otherwise
        // saved picks are merged into _labelSet first, so rendering shows them as selected.
        if (!localLabelModel.hasLocalLabel()) {
            renderLabelView();
            return;
        }
        
        addSelectedLabelToLabelSet(localLabelModel.getLocalList());
        
        renderLabelView();
    }

    private void addSelectedLabelToLabelSet(List<LabelEntity> selectedLabelList) {
        SwitchLogger.d(LOG_TAG, LOG_TAG + " 本地设置的标签：" + selectedLabelList.size());
        if (null != selectedLabelList && selectedLabelList.size() > 0) {
            // Indexes the fetched labels by id; with duplicate ids the later entry wins.
            Map<String, LabelEntity> allLabelMap = new HashMap<String, LabelEntity>();
            for (int i = 0; i < _allLabelList.size(); ++i) {
                LabelEntity entity = _allLabelList.get(i);
                allLabelMap.put(entity.getId(), entity);
            }
            
            for (int i = 0; i < selectedLabelList.size(); ++i) {
                // Prefers the fetched instance for a matching id, so _labelSet holds the very
                // objects the renderer draws; a saved label whose id is not fetched is added as
                // is. Example: fetched ids 1, 2, 3 and saved ids 2, 9 give the set {fetched 2,
                // saved 9}.
                LabelEntity entity = allLabelMap.get(selectedLabelList.get(i).getId());
                if (null == entity) {
                    _labelSet.add(selectedLabelList.get(i));
                } else {
                    _labelSet.add(entity);
                }
            }
        }
    }
    
    private void renderLabelView() {
        labelViewRenderer.renderAllLabels();
    }
    
    private void initSoftInput() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById( R.id.phone_register_set_nickname_root_layout );
        // Tapping empty space on the root layout closes the keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
            }
        });
    }

    private void initPhotoImage() {
        _photoImg = (ImageView)findViewById(R.id.phone_register_set_img_icon);
        _photoImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                takePhoto();                
            }});
    }
    
    private void takePhoto() {
        _takeAndCutPhotoLogic.openPhotowall(new TakeAndCutPhotoLogic.IChoosePicCallback() {
            
            @Override
            public void onChoosePicSucc(File tempIconFile) {
                // The picker may hand back null, in which case nothing changes.
                if (null == tempIconFile) return;
                
                // Decoded as a 200 by 200 thumbnail and cut to a circle for display only; the
                // upload later reads the temp file path from TakeAndCutPhotoLogic, not this
                // bitmap.
                Bitmap iconBmp = BitmapHelper.getBitmapThumbnails(tempIconFile.getAbsolutePath(), 200, 200);
                if (null != iconBmp) {
                    _photoImg.setImageBitmap(BitmapHelper.createCircleImage(iconBmp));

                }
                // Marked as selected even if the thumbnail failed to decode, and _avatar is
                // cleared so the new file is uploaded on submit.
                _isPhotoSelected = true;
                _avatar = null;
            }
        }, 640);
    }
    
    private void initPasswd() {
        EditText editText = (EditText)findViewById(R.id.phone_register_set_etxt_passwd);
        // Password input is capped at 16 characters, with a tip when the cap is hit.
        MaxInputTextWatcher watcher = new MaxInputTextWatcher(editText, 16, new MaxInputTextWatcher.Callback() {
            
            @Override
            public void onTextChanged(String editText, int maxInput) {
            }
            
            @Override
            public void onMaxInputReached(int maxInput) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "密码不能超过" + maxInput + "个字符");
            }
        });
        editText.addTextChangedListener(watcher);
        // A second watcher filters the space character; each time it filters, it logs the filtered
        // string and shows a tip.
        editText.addTextChangedListener(new FilterInputTextWatcher(editText, " ", new FilterInputTextWatcher.Callback(){
            @Override
            public void onFiltered(String filteredStr ) {
                SwitchLogger.d(LOG_TAG, "filteredStr=[" + filteredStr + "]");
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.phone_register_nickname_no_space); 
            }
        }));
    }
    
    private void initNickName() {
        EditText editText = (EditText)findViewById(R.id.phone_register_set_etxt_nickName);
        // Nickname input is capped at 12 characters.
        MaxInputTextWatcher watcher = new MaxInputTextWatcher(editText, 12, new MaxInputTextWatcher.Callback() {
            
            @Override
            public void onTextChanged(String editText, int maxInput) {
            }
            
            @Override
            public void onMaxInputReached(int maxInput) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "你只能输入" + maxInput + "个字");
            }
        });
        editText.addTextChangedListener(watcher);
    }
    
    private void tryToQuit() {
        ActivityUtil.hideInputPanel(this);
        
        Resources resources = getResources();
        String title = resources.getString(R.string.phone_register_quit_title);
        String message = resources.getString(R.string.phone_register_quit_message);
        String okText = resources.getString(R.string.phone_register_quit_ok);
        
        // Leaving needs confirmation; only OK finishes the activity, and cancel keeps everything
        // typed so far.
        GmqAlertDialog dialog = new GmqAlertDialog(this, title, message, 
                okText, new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                finish();
                return true;
            }
            
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    
    private void initBackBtn() {
        ImageButton button = (ImageButton)findViewById(R.id.phone_register_set_btn_back);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                tryToQuit();
            }});
    }
    
    private void initSubmit() {
        OnSubmitClickListener listener = new OnSubmitClickListener();
        View submitBtn = findViewById(R.id.phone_register_set_btn_submit);
        submitBtn.setOnClickListener(listener);
    }

    private class OnSubmitClickListener implements View.OnClickListener {
        
        public void onClick(View v) { 
            ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
            // Inputs are re-read from the views on every submit, so retries use the latest typing.
            _passwd = getInput(R.id.phone_register_set_etxt_passwd);
            _nickName = getInput(R.id.phone_register_set_etxt_nickName);
            // The nickname is trimmed before the empty check and before sending; the password is
            // never trimmed, only rejected when it is all whitespace.
            _nickName = _nickName == null ? "" : _nickName.trim();
            
            if (_nickName.length() <= 0) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.phone_register_nickname_empty);
                return;
            }
            
            _passwd = _passwd == null ? "" : _passwd;
            if(_passwd.trim().length() <= 0){
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.phone_register_passwd_empty);
                return;
            }
            // Length counts the untrimmed password: "abc12" (5 characters) is rejected and
            // "abc123" passes, with 16 as the upper bound from the input watcher.
            if(_passwd.length() < 6){
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.phone_register_passwd_too_short);
                return;
            }
            
            // 获取标签字符串
            if (!_labelSet.isEmpty()) {
                // Ids are joined in the set's iteration order and the trailing bar is dropped, so
                // ids 3 and 7 give "3|7" or "7|3".
                Iterator<LabelEntity> iterator = _labelSet.iterator();
                StringBuffer sb = new StringBuffer();
                while(iterator.hasNext()) {
                    sb.append(iterator.next().getId() + "|");
                }
                labels = sb.substring(0, sb.length() - 1);
            }
            if (TextUtils.isEmpty(labels)) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "至少选择一个标签哦");
                return;
            }
            
            // Without a photo there is nothing to upload, so the dialog is shown here and the
            // registration goes out at once without an avatar.
            if (!_isPhotoSelected) {
                ProgressDialog dialog = createUploadDialog();
                dialog.show();
                submitRegister(dialog);
                return;
            }

            // With a photo, finishRegister uploads first unless an avatar from an earlier upload
            // is still held.
            finishRegister();
        }
        
    }
    
    private String getInput(int id) {
        EditText editText = (EditText)findViewById(id);
        return editText.getText().toString();
    }

    /**
     * Progress starts at 0 with the uploading text; submitRegister moves it to 99 while the
     * request runs and to 100 on success.
     */
    private ProgressDialog createUploadDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.updateProgress(0, getString(R.string.phone_register_uploading), "%");
        return dialog;
    }
    
    private void submitRegister(final ProgressDialog dialog) {
        RegisterUserInfo userInfo = new RegisterUserInfo(_nickName, _phone, _code, _passwd, labels);
        // The avatar is attached only when a photo was picked; otherwise the field stays null.
        if (_isPhotoSelected) {
            userInfo.setAvatar(_avatar);
        }
        
        dialog.updateProgress(99);
        PhonePasswdModel.getInstance().setRegisterPasswd(this, userInfo, new PhonePasswdModel.SetPasswdCallback(){
            @Override
            public void onNetFail() {
                // Each callback returns early if the activity is already closing, leaving the
                // dialog and tips alone.
                if (isFinishing()) {
                    return;
                }
                dialog.dismiss();
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.network_unavailable_tip);
            }
            
            @Override
            public void onSuccess(JSONObject data) {
                // The success report is sent before the closing check, so it goes out even when
                // the screen is finishing.
                ReportClient.report(PhoneRegisterSetPasswdActivity.this, "register_info_edit_succ");
                if (isFinishing()) {
                    return;
                }
                SwitchLogger.d(LOG_TAG, "obrabex phone register succ");
                dialog.updateProgress(100);
                dialog.dismiss();
                // Records app state, marks the first logon and fires the logon hook before the
                // chosen labels and device info are stored.
                AppState.put(PhoneRegisterSetPasswdActivity.this, 3);
                
                MtaNewCfg.count(PhoneRegisterSetPasswdActivity.this, "v180_register", "register_phone");
                _loginBusiness.setFirstLogon(true);
               
                AccountHook.onLogon(PhoneRegisterSetPasswdActivity.this);
                
                LocalLabelModel localLabelModel = new LocalLabelModel(PhoneRegisterSetPasswdActivity.this);
                localLabelModel.setLocalList(_labelSet);
                
                ReportDeviceInfo.initDeviceInfo().bindDeviceInfo(PhoneRegisterSetPasswdActivity.this, null);
                
                // toRecommendTopic calls finish(), which does not stop this method, so the phone
                // number below is still saved.
                toRecommendTopic();
                
                SharedPerferencesUtils perferencesUtils = SharedPerferencesUtils.initPerferencesUtils(getApplicationContext());
                perferencesUtils.setLoginPhoneNum(_phone);
            }
            
            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                dialog.dismiss();
                // ret 79 gets a dedicated CantLoginDialog; any other code is turned into text by
                // ResponseRetTips, falling back to the generic request_fail tip when that text is
                // blank.
                if (ret == 79) {
                    new CantLoginDialog(PhoneRegisterSetPasswdActivity.this).show();
                } else {
                    String tipText = ResponseRetTips.resRet(PhoneRegisterSetPasswdActivity.this, ret + "");
                    if (tipText.trim().equals("")) {
                        Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.request_fail);
                    } else {
                        Tip.show(PhoneRegisterSetPasswdActivity.this, tipText);
                    }
                }
                
            }
        });
    }
    
    private void finishRegister() {
        final ProgressDialog dialog = createUploadDialog();
        dialog.show();
        // A non-empty _avatar means the current photo was already uploaded on an earlier attempt,
        // so only the registration is retried.
        if (null != _avatar && _avatar.length() > 0) {
            submitRegister(dialog);
        } else {
            uploadImg(dialog);
        }
    }
    
    private void uploadImg(final ProgressDialog dialog) {    
        // Uploads the cropped file with the same dialog; on success the avatar is kept in _avatar
        // for retries and the registration is sent.
        _upLoadIconLogic.compressAndUploadPic(_takeAndCutPhotoLogic.getTempIconFilePath(),
                new UpLoadUserIconLogic.IUploadUserIconCallback(){
            @Override
            public void onUploadSucc(ProgressDialog uploadDialog, String avatar) {
                _avatar = avatar;
                submitRegister(dialog);
            }}, dialog);
    }
    
   private void toRecommendTopic() {
        
        // start_type 1 and 4 each clear their entry activity through startToClearAndDestroy; any
        // other value, including the default 0 when the extra is missing, only opens
        // RecommendTopicActivity.
        int from = getIntent().getIntExtra("start_type", 0);
        if (from == 1) {
            LoginIndexActivity.startToClearAndDestroy(this);
            
        } else if(from == 4) {
            PhoneRegisterInputActivity.startToClearAndDestroy(this);
        }
        
        Intent intent = new Intent(this, RecommendTopicActivity.class);
        startActivity(intent);

        this.finish();
    }
   
   private void initDataTipsView() {
       View dataTipsView = findViewById(R.id.phone_register_set_label_data_tips);
       // If the tips helper cannot be built, _dataTipsBusiness stays null and showLoading,
       // showError and showData all do nothing.
       try {
           _dataTipsBusiness = new PageDataTipsViewBusiness(dataTipsView);
       }  catch (Exception e) {
           e.printStackTrace();
       }
   }
   
   private void showLoading() {
	   if (null == _dataTipsBusiness) {
           return;
       }
	   _dataTipsBusiness.showLoading();
   }
   
   private void showError() {
       if (null == _dataTipsBusiness) {
           return;
       }
       PageDataTipsViewBusiness.DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
               .setTips("加载失败，点击重新加载").setActionTips("点击重试")
               .setCallBack(new PageDataTipsViewBusiness.CallBack(){
                   @Override
                   public void onAction() {
                       initLabelData();                       
                   }}).create();
       _dataTipsBusiness.show(dataState);
   }
   
   private void showData() {
       if (null == _dataTipsBusiness) {
           return;
       }
       _dataTipsBusiness.hide();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back goes to the quit dialog and super is skipped, so the key alone does not close the
       // screen.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           tryToQuit();
           return false;
       }
       return super.onKeyDown(keyCode, event);
   }
   
}
