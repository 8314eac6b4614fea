/*
 * Runs the daily wish sign-in screen: on creation it fetches sign data through SignLogic and,
 * depending on whether the user has signed today, shows either three clickable god choices or each
 * god's pray count with the chosen one marked. Tapping a god sends a sign request with id 1, 2 or
 * 3 (left, center, right), then refreshes the same widgets from the result and pops a reward
 * dialog. An RP bar fills toward a maximum; when it is full, the lucky bag switches to a fading
 * TransitionDrawable driven by a repeating Handler runnable, and tapping the bag opens it and
 * resets the bar. The shared MineInfoModel signed flag decides whether praying is allowed and
 * whether Back asks for confirmation.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.apps.guimiquan.view.PrayProgressBar;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every tappable view, with onClick routing by view id.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private MineInfoModel mineInfoModel;
    private SignLogic logic;
    
    private TextView titleTxt;
    private ImageButton backBtn;
    
    private TextView topLabelTxt;
    private TextView bottomTipTxt;
    
    private ImageView luckBagImageView;
    private View prayTagLayout;
    private View prayClickableLayout;
    private ImageView leftGodImageView;
    private ImageView centerGodImageView;
    private ImageView rightGodImageView;
    private TextView leftPrayTagTxt;
    private TextView centerPrayTagTxt;
    private TextView rightPrayTagTxt;
    private TextView leftPrayClickableTxt;
    private TextView centerPrayClickableTxt;
    private TextView rightPrayClickableTxt;
    private PrayProgressBar leftPrayProgressBar;
    private PrayProgressBar centerPrayProgressBar;
    private PrayProgressBar rightPrayProgressBar;
    private TextView rpProgressTxt;
    private TextView rpTipTxt;
    private CustomProgressBar rpProgressBar;
    private View tipsView;
    
    /**
     * fadingHandler, fadingRunnable, isFading and fadingDrawable together drive the lucky bag
     * animation; fadingDrawable must be set by updateRPUI before the runnable is posted, since
     * run() uses it directly.
     */
    private Handler fadingHandler;
    private Runnable fadingRunnable;
    private boolean isFading = false;
    private TransitionDrawable fadingDrawable;
    
    public SignActivity() {
        // Created with no Looper argument, so it binds to the thread constructing the activity,
        // and posted runnables run on that same thread.
        fadingHandler = new Handler();
        // Flips the lucky bag transition back and forth every second
        fadingRunnable = new Runnable() {
            
            @Override
            public void run() {
                // isFading starts false, so the first run reverses the transition, the next one
                // starts it, and so on; each transition lasts 1000 ms, which matches the repost
                // delay, so one finishes as the next begins.
                if(isFading) {
                    fadingDrawable.startTransition(1000);
                } else {
                    fadingDrawable.reverseTransition(1000);
                }
                isFading = !isFading;
                // Reposting itself makes this an endless loop; only removeCallbacks in onDestroy
                // stops it.
                fadingHandler.postDelayed(fadingRunnable, 1000);
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign);
        // Order matters: logic and the model must exist and the views must be bound before
        // getDataFirstTime, whose callbacks write into those views.
        initData();
        findView();
        setupView();
        getDataFirstTime();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the self-reposting fade loop, which would otherwise keep running and keep a
        // reference to this activity after it is destroyed.
        fadingHandler.removeCallbacks(fadingRunnable);
        super.onDestroy();
    }
    
    private void initData() {
        mineInfoModel = MineInfoModel.instance();
        logic = new SignLogic(this);
    }

    private void findView() {
        titleTxt = (TextView)findViewById(R.id.bottom_title_txt);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        
        topLabelTxt = (TextView)findViewById(R.id.g_sign_top_label_txt);
        bottomTipTxt = (TextView)findViewById(R.id.g_sign_bottom_rp_tip_txt);
        luckBagImageView = (ImageView)findViewById(R.id.g_sign_luckbag_img);
        
        prayTagLayout = findViewById(R.id.g_sign_pray_tag_layout);
        prayClickableLayout = findViewById(R.id.g_sign_pray_clickable_layout);
        
        leftGodImageView = (ImageView)findViewById(R.id.g_sign_left_god_img);
        centerGodImageView = (ImageView)findViewById(R.id.g_sign_center_god_img);
        rightGodImageView = (ImageView)findViewById(R.id.g_sign_right_god_img);
        
        // The tag texts and the clickable texts have separate ids and are looked up inside their
        // own layouts; only one of the two layouts is visible at a time.
        leftPrayTagTxt = (TextView)prayTagLayout.findViewById(R.id.g_sign_left_god_bottom_tip_txt);
        centerPrayTagTxt = (TextView)prayTagLayout.findViewById(R.id.g_sign_center_god_bottom_tip_txt);
        rightPrayTagTxt = (TextView)prayTagLayout.findViewById(R.id.g_sign_right_god_bottom_tip_txt);
        
        leftPrayClickableTxt = (TextView)prayClickableLayout.findViewById(R.id.g_sign_left_god_bottom_txt);
        centerPrayClickableTxt = (TextView)prayClickableLayout.findViewById(R.id.g_sign_center_god_bottom_txt);
        rightPrayClickableTxt = (TextView)prayClickableLayout.findViewById(R.id.g_sign_right_god_bottom_txt);
        
        leftPrayProgressBar = (PrayProgressBar)findViewById(R.id.g_sign_left_god_green_progress_bar);
        centerPrayProgressBar = (PrayProgressBar)findViewById(R.id.g_sign_center_god_green_progress_bar);
        rightPrayProgressBar = (PrayProgressBar)findViewById(R.id.g_sign_right_god_green_progress_bar);
        
        rpProgressTxt = (TextView)findViewById(R.id.g_sign_rp_progress_txt);
        rpTipTxt = (TextView)findViewById(R.id.g_sign_rp_tip_txt);
        rpProgressBar = (CustomProgressBar)findViewById(R.id.g_sign_rp_progress_prograss_bar);
        tipsView = findViewById(R.id.g_sign_tips_view);
    }
    
    private void setupView() {
        setupPageDataTips();
        titleTxt.setText("许愿签到");
        backBtn.setOnClickListener(this);
    }
    
    private void setupPageDataTips() {
        try{
            // If construction fails, the exception is only printed and the field stays null;
            // getDataFirstTime checks for that before showing the loading state.
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.general_data_tips_error));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    // The retry action reruns the full initial load.
                    getDataFirstTime();
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each god can be chosen by tapping its image, its bottom text or its progress bar, and
        // all three map to the same id: 1 left, 2 center, 3 right, the same numbering
        // markWhichGodWasPray reads back.
        switch (v.getId()) {
        case R.id.g_sign_left_god_img:
        case R.id.g_sign_left_god_bottom_txt:
        case R.id.g_sign_left_god_green_progress_bar:
            onPrayClick(1);
            break;
        case R.id.g_sign_right_god_img:
        case R.id.g_sign_right_god_bottom_txt:
        case R.id.g_sign_right_god_green_progress_bar:
            onPrayClick(3);
            break;
        case R.id.g_sign_center_god_img:
        case R.id.g_sign_center_god_bottom_txt:
        case R.id.g_sign_center_god_green_progress_bar:
            onPrayClick(2);
            break;
        case R.id.back_btn:
            onBack();
            break;
        case R.id.g_sign_luckbag_img:
            onLuckyBagClick();
            break;
        default:
            break;
        }
    }

    private void onLuckyBagClick() {
        MtaNewCfg.count(this, "v240_pagopen_time");
        // updateRPUI loads the gold bag, cast to TransitionDrawable, when current RP equals max
        // RP, and this check reads that as a full RP bar; otherwise a tip tells how many points
        // are still missing.
        if(luckBagImageView.getDrawable() instanceof TransitionDrawable) {
            GmqLoadingDialog.create(this, "正在打开福袋...");
            // Disabling the image blocks repeat taps while the request is in flight; both
            // callbacks re-enable it.
            luckBagImageView.setEnabled(false);
            logic.openLuckyBag(new HttpRequestHelper.Callback() {
                @Override
                public void onSuccess(Object obj) {
                    SignLuckyBagEntity entity = (SignLuckyBagEntity)obj;
                    showLuckyBagDialog(entity);
                    GmqLoadingDialog.cancel();
                    luckBagImageView.setEnabled(true);
                }
                @Override
                public void onError(int ret) {
                    // Server code 174 gets its own message; any other code falls back to the
                    // generic error tip.
                    if(ret == 174) {
                        Tip.show(SignActivity.this, "人品未达到上限，不能领取福袋");
                    } else {
                        Tip.show(SignActivity.this, R.string.general_data_tips_error);
                    }
                    GmqLoadingDialog.cancel();
                    luckBagImageView.setEnabled(true);
                }
                @Override
                public Object doParse(JSONObject jsonObj) throws JSONException {
                    return logic.parseSignLuckyBag(jsonObj);
                }
            });
        } else {
            Tip.show(this, new StringBuffer("还差")
                                    .append(getProgressSpan())
                                    .append("人品就可以爆出福袋啦！").toString());
        }
    }

    private int getProgressSpan() {
        // Reads the gap straight from the progress bar, e.g. max 30 and current 25 give 5; the
        // difference is truncated to int.
        return (int) (rpProgressBar.getMaxCount() - rpProgressBar.getCurrentCount());
    }

    private void onPrayClick(int godId) {
        // The shared model flag, set from the server on load and again after a successful sign,
        // stops a second sign on the same day.
        if(mineInfoModel.getHasSigned() == 1) {
            Tip.show(this, "你今天已签到过~");
        } else {
            GmqLoadingDialog.create(this, "正在许愿...");
            logic.sign(godId, new HttpRequestHelper.Callback() {
                @Override
                public void onSuccess(Object obj) {
                    GmqLoadingDialog.cancel();
                    SignResultEntity entity = (SignResultEntity)obj;
                    // Marks the model as signed before the UI update, so any later tap or Back
                    // press sees the signed state.
                    mineInfoModel.setHasSigned();
                    showSignSuccessUI(entity);
                }
                @Override
                public void onError(int ret) {
                    GmqLoadingDialog.cancel();
                    // Negative codes are treated as network failures; non-negative ones are server
                    // results handed to GmqTip.
                    if(ret < 0) {
                        GmqTip.show(SignActivity.this, R.string.network_error);
                    } else {
                        GmqTip.showWithRet(SignActivity.this, ret);
                    }
                }
                @Override
                public Object doParse(JSONObject jsonObj) throws JSONException {
                    return logic.parseSignResult(jsonObj);
                }
            });
        }
    }
    
    private void getDataFirstTime() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
        logic.getSignData(new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // The lucky bag becomes clickable only after the first successful load, so a tap
                // cannot run before updateRPUI has set its drawable.
                luckBagImageView.setOnClickListener(SignActivity.this);
                SignDataEntity entity = (SignDataEntity)obj;
                // Copies the server sign state into the shared model; onPrayClick and onBack read
                // it from there.
                mineInfoModel.setHasSigned(entity.getIsSign());
                pageDataTipsViewBusiness.hide();
                showSignDataUI(entity);
            }
            @Override
            public void onError(int ret) {
                pageDataTipsViewBusiness.showError();
                Tip.show(SignActivity.this, R.string.general_data_tips_error);
            }
            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                return logic.parseSignData(jsonObj);
            }
        });
    }   
    
    /**
     * Switches the screen to the signed layout with the fresh counts and words from the sign
     * result, then shows the reward dialog; the clickable texts are hidden by this switch.
     */
    private void showSignSuccessUI(SignResultEntity entity) {
        topLabelTxt.setText(R.string.g_sign_top_tip_signed_txt);
        visiblePrayTagLayout();
        markWhichGodWasPray(entity.getGodId());
        showPrayDataOfGods(entity.getLeftPrayCount(),
                entity.getCenterPrayCount(), entity.getRightPrayCount());
        updatePrayWordOfGods(entity.getLeftPrayWord(),
                entity.getCenterPrayWord(), entity.getRightPrayWord());
        updateRPUI(entity.getCurrentRP(), entity.getMaxRP());
        showSignSuccessDialog(entity);
    }
    
    private void showSignDataUI(SignDataEntity entity) {
        // isSign 1 means already signed today, so the counts and the marked god are shown; any
        // other value shows the clickable god texts and wires their listeners.
        if(entity.getIsSign() == 1) {
            topLabelTxt.setText(R.string.g_sign_top_tip_signed_txt);
            visiblePrayTagLayout();
            markWhichGodWasPray(entity.getGodId());
            showPrayDataOfGods(entity.getLeftPrayCount(),
                    entity.getCenterPrayCount(), entity.getRightPrayCount());
        } else {
            topLabelTxt.setText(R.string.g_sign_top_tip_not_sign_txt);
            visiblePrayClickableLayout();
            setPrayClickListener();
        }
        // Images and progress bars get the listener in both states; when the user has already
        // signed, their taps reach onPrayClick, which only shows the already-signed tip.
        setSignClickListener();
        updatePrayWordOfGods(entity.getLeftPrayWord(),
                entity.getCenterPrayWord(), entity.getRightPrayWord());
        updateRPUI(entity.getCurrentRP(), entity.getMaxRP());
    }
    
    private void setSignClickListener() {
        leftGodImageView.setOnClickListener(this);
        centerGodImageView.setOnClickListener(this);
        rightGodImageView.setOnClickListener(this);
        leftPrayProgressBar.setOnClickListener(this);
        centerPrayProgressBar.setOnClickListener(this);
        rightPrayProgressBar.setOnClickListener(this);
    }
    
    private void setPrayClickListener() {
        leftPrayClickableTxt.setOnClickListener(this);
        centerPrayClickableTxt.setOnClickListener(this);
        rightPrayClickableTxt.setOnClickListener(this);
    }
    
    private void showPrayDataOfGods(int leftNum, int centerNum, int rightNum) {
        leftPrayTagTxt.setText(getPrayTagString(leftNum));
        centerPrayTagTxt.setText(getPrayTagString(centerNum));
        rightPrayTagTxt.setText(getPrayTagString(rightNum));
        
        // A zero total returns before dividing, which leaves the bars at their current progress
        // while the tag texts above are still updated.
        int sumPrayCount = leftNum + centerNum + rightNum;
        if(sumPrayCount == 0) {
            return;
        }
        // Each bar shows that god's share of all prayers in percent, e.g. counts 1, 1 and 2 give
        // 25, 25 and 50.
        leftPrayProgressBar.setProgress(getPrayProgress(leftNum, sumPrayCount));
        centerPrayProgressBar.setProgress(getPrayProgress(centerNum, sumPrayCount));
        rightPrayProgressBar.setProgress(getPrayProgress(rightNum, sumPrayCount));
    }

    private void markWhichGodWasPray(int id) {
        // The arrow is given explicit bounds because setCompoundDrawables draws nothing without
        // them; it goes under the chosen god's tag text and is cleared on the other two.
        Drawable signedDrawable = getResources().getDrawable(R.drawable.ac_sign_arrow);
        signedDrawable.setBounds(0, 0, signedDrawable.getMinimumWidth(), signedDrawable.getMinimumHeight());
        leftPrayTagTxt.setCompoundDrawables(null, null, null, id == 1 ? signedDrawable : null);
        centerPrayTagTxt.setCompoundDrawables(null, null, null, id == 2 ? signedDrawable : null);
        rightPrayTagTxt.setCompoundDrawables(null, null, null, id == 3 ? signedDrawable : null);
    }
    
    private void visiblePrayTagLayout() {
        prayTagLayout.setVisibility(View.VISIBLE);
        prayClickableLayout.setVisibility(View.GONE);
    }
    
    private void visiblePrayClickableLayout() {
        prayTagLayout.setVisibility(View.GONE);
        prayClickableLayout.setVisibility(View.VISIBLE);
    }

    private float getPrayProgress(int num, int sumPrayCount) {
        // The division is done in int before widening to float, so the fraction is dropped: 1 of 3
        // gives 33, not 33.33.
        return num * 100 / sumPrayCount;
    }
    
    private String getPrayTagString(int num) {
        // Joins the count formatted by GmqUtil with a fixed suffix.
        return new StringBuffer(GmqUtil.convertNumberToThousand(num)).append("人许愿").toString();
    }
    
    private void showSignSuccessDialog(final SignResultEntity entity) {
        // R.drawable.sign_success_img: drawable resource shown in the sign success dialog
        SignDialog dialog = new SignDialog(this, R.drawable.sign_success_img,
                entity.getRewardPic(), "签到成功，人品值 +" + entity.getRewardRP(),
                entity.getRewardWord(), entity.getActionWord(), new SignDialog.Callback() {
            
            @Override
            public void onCancel() {
                
            }
            
            @Override
            public boolean onOk() {
                MtaNewCfg.count(SignActivity.this, "v240_registersuccess_buttonclick");
                // Action 1 opens the entity's link; any other value only lets the dialog close.
                if(entity.getAction() == 1) {
                    SwitchLogger.d("SignActivity", "sign dialog open h5 page");
                    LinkFactory.execute(SignActivity.this, entity.getActionLink());
                } else {
                    SwitchLogger.d("SignActivity", "sign dialog dismiss");
                }
                return true;
            }
        });
        dialog.show();
    }
    
    private void showLuckyBagDialog(final SignLuckyBagEntity entity) {
        // R.drawable.sign_lucky_bag_img: drawable resource shown in the lucky bag dialog
        SignDialog dialog = new SignDialog(this, R.drawable.sign_lucky_bag_img,
                entity.getRewardPic(), "领取福袋成功！",
                entity.getRewardWord(), entity.getActionWord(), new SignDialog.Callback() {
            
            @Override
            public void onCancel() {
                // Both cancel and OK reset the RP display to zero locally, without reloading from
                // the server.
                resetRPUI();
                Tip.show(SignActivity.this, "领取奖励成功，人品重新开始计算啦！");
            }
            
            @Override
            public boolean onOk() {
                MtaNewCfg.count(SignActivity.this, "v240_pag_buttonclick");
                // Action 1 opens the entity's link; any other value only logs and closes.
                if(entity.getAction() == 1) {
                    SwitchLogger.d("SignActivity", "sign dialog open h5 page");
                    LinkFactory.execute(SignActivity.this, entity.getActionLink());
                } else {
                    SwitchLogger.d("SignActivity", "sign dialog dismiss");
                }
                resetRPUI();
                Tip.show(SignActivity.this, "领取奖励成功，人品重新开始计算啦！");
                return true;
            }
        });
        dialog.show();
    }
    
    private void updatePrayWordOfGods(String leftWord, String centerWord, String rightWord) {
        leftPrayProgressBar.setText(leftWord);
        centerPrayProgressBar.setText(centerWord);
        rightPrayProgressBar.setText(rightWord);
    }
    
    private void updateRPUI(int currentRP, int maxRP) {
        // Clamps overflow so the text and the bar never exceed the maximum, e.g. 35 of 30 shows
        // 30/30 and counts as full.
        if(currentRP > maxRP) {
            currentRP = maxRP;
        }
        
        // e.g. current 12 and max 30 leave a gap of 18, which the tip shows.
        int tipRP = maxRP - currentRP;
        rpProgressTxt.setText(new StringBuffer("人品:")
                                    .append(currentRP).append("/").append(maxRP));
        rpProgressBar.setMaxProgress(maxRP);
        rpProgressBar.setProgress(currentRP);
        // Full RP installs the gold bag, which is cast to TransitionDrawable and handed to the
        // fade loop, so that resource must be a transition drawable.
        if(currentRP == maxRP) {
            luckBagImageView.setImageResource(R.drawable.ac_sign_luck_bag_gold);
            fadingDrawable = (TransitionDrawable)luckBagImageView.getDrawable();
            fadingHandler.post(fadingRunnable);
            rpTipTxt.setText("你人品爆棚啦，快打开福袋看看吧！");
        } else {
            luckBagImageView.setImageResource(R.drawable.ac_sign_luck_bag_y);
            rpTipTxt.setText(new StringBuffer("拜神爆人品，差")
                                    .append(tipRP).append("点可爆出福袋啦！"));
        }
        
        // The footer embeds maxRP in an HTML string so the warning part can be colored through a
        // font tag.
        bottomTipTxt.setText(Html.fromHtml(new StringBuffer("PS：连续签到赚人品,达到").append(maxRP)
                                                   .append("点就可以打开神奇的福袋！<font color='#ff6380'>明天也记 得来哦,否则人品会清零!</font>")
                                                   .append("领取福袋后人品也清零重新开始。 ").toString()));
    }
    
    private void resetRPUI() {
        // Reuses the bar's stored maximum because the activity keeps no separate copy of max RP,
        // e.g. max 30 gives 人品:0/30 and a gap of 30.
        rpProgressTxt.setText(new StringBuffer("人品:").append(0)
                .append("/").append((int) rpProgressBar.getMaxCount()));
        rpProgressBar.setProgress(0);
        // Swapping back to the plain bag image also changes what onLuckyBagClick's
        // TransitionDrawable check sees.
        luckBagImageView.setImageResource(R.drawable.ac_sign_luck_bag_y);
        rpTipTxt.setText(new StringBuffer("拜神爆人品，差")
                                .append((int) rpProgressBar.getMaxCount())
                                .append("点可爆出福袋啦！"));
    }
    
    private void onBack() {
        // Signed users leave at once; unsigned users must confirm in a dialog first.
        if(mineInfoModel.getHasSigned() == 1) {
            onBackSigned();
        } else {
            onBackNotSigned();
        }
    }
    
    private void onBackNotSigned() {
        GmqAlertDialog dialog = new GmqAlertDialog(this, "你今天还未签到哦，确定要离开吗？", "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public void onCancel() {
                
            }
            @Override
            public boolean onOk() {
                finish();
                return true;
            }
        });
        dialog.show();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handling the back key on key-up routes the hardware Back through the same signed check
        // as the title-bar back button; returning true consumes the event.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    private void onBackSigned() {
        finish();
    }
    
}
