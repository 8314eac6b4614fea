/*
 * Placeholder view that covers a list area while its data loads. It is inflated once in the
 * constructor and embedded by the caller through getView. The caller drives it through four
 * states. beforeLoading shows a hint. onLoading shows only the animated spinner. onLoadingSuccess
 * hides the placeholder, or shows an empty message when there are no items. onLoadingFailed shows
 * a retry message. Every state except onLoading stops the spinner animation.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;

import java.util.List;

public class TopicCommonLoadingBackDefault extends CommonLoadingBackBase {

    protected View loadingLayout;
    protected ImageView loadingLayoutIcon;
    protected TextView loadingLayoutText;
    
    private Button loadingRetryBtn;
    private View.OnClickListener retryOnClickListener;
    
    /**
     * Listener for the empty-state button; when it is null the empty state hides the button.
     */
    private View.OnClickListener nullOnClickListener;
    private String nullTipsString;  // 没有数据时提示用户的内容
    private String nullActionTipsString;    // 没有数据时提示文字下的button的内容
    
    private View loadingView;
    
    /**
     * 设置无数据显示 
     */
    public void setNullTipsShow(String tips, String actionTips, View.OnClickListener listener) {
        this.nullActionTipsString = actionTips;
        this.nullTipsString = tips;
        this.nullOnClickListener = listener;
    }
    public TopicCommonLoadingBackDefault(Activity activity, View.OnClickListener retryOnClickListener) {
        super(activity);
        this.retryOnClickListener = retryOnClickListener;
        // initView inflates through the inherited activity field, so it must run after
        // super(activity).
        initView();
    }
    
    private void initView() {
        // The layout is inflated with a null root, so its XML root layout params are dropped; the
        // next line sets MATCH_PARENT explicitly to make it fill its container.
        loadingLayout = LayoutInflater.from(activity).inflate(R.layout.topic_common_loading_back_default, null);
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingLayoutIcon = (ImageView)loadingLayout.findViewById(R.id.topic_common_loading_default_icon);
        loadingLayoutText = (TextView)loadingLayout.findViewById(R.id.topic_common_loading_default_text);;
        loadingRetryBtn = (Button)loadingLayout.findViewById(R.id.topic_common_loading_default_btn);
        loadingView = loadingLayout.findViewById(R.id.topic_common_loading_default_img_loading);
    }
    
    public void beforeLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText("下拉加载数据");
        loadingRetryBtn.setVisibility(View.GONE);
        hideLoadingView();
    }

    public void onLoadingSuccess(List<?> dataList) {
        if(dataList == null || dataList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayoutText.setText("暂无内容，请点击刷新~");
            // Clears any retry listener left by an earlier failure, so the button never retries
            // once the view has switched to the empty state.
            loadingRetryBtn.setOnClickListener(null);
            if (nullTipsString != null && nullTipsString.length() > 0) {
                loadingLayoutText.setText(nullTipsString);
            }
            if (nullActionTipsString != null && nullActionTipsString.length() > 0) {
                loadingRetryBtn.setText(nullActionTipsString);
            }
            if (nullOnClickListener != null) {
                loadingRetryBtn.setVisibility(View.VISIBLE);
                loadingRetryBtn.setOnClickListener(nullOnClickListener);
            } else {
                loadingRetryBtn.setVisibility(View.GONE);
            }
        }
        else {
            // A non-empty list hides the whole placeholder, including its text and button.
            loadingLayout.setVisibility(View.GONE);
        }
        
        hideLoadingView();
    }


    public void onLoadingFailed() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayoutText.setText(R.string.network_exception);
        // Clears any empty-state listener first, so a button with no retry listener is hidden and
        // never runs a stale action.
        loadingRetryBtn.setOnClickListener(null);
        loadingLayoutText.setText("加载失败，点击重试");
        if(retryOnClickListener != null) {
            loadingRetryBtn.setVisibility(View.VISIBLE);
            loadingRetryBtn.setOnClickListener(retryOnClickListener);
        }
        else {
            loadingRetryBtn.setVisibility(View.GONE);
        }
        
        hideLoadingView();
    }

    public void onLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The text is emptied so that only the spinner is visible while loading.
        loadingLayoutText.setText("");
        loadingRetryBtn.setVisibility(View.GONE);
        
        showLoadingView();
    }
    
    public View getView() {
        return loadingLayout;
    }
    
    public void hideSelf() {
        loadingLayout.setVisibility(View.GONE);
    }
    
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        // The image is looked up inside loadingView on every call, and its background must be an
        // AnimationDrawable, otherwise the cast throws.
        ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);
        AnimationDrawable animation = (AnimationDrawable)loadingImg.getBackground();
        animation.start();
    }
    
    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.loading_img_loading);
        AnimationDrawable animation = (AnimationDrawable)loadingImg.getBackground();
        // The animation is stopped only when it is running; hideLoadingView is also called when it
        // never started, for example from beforeLoading.
        if (animation.isRunning()) animation.stop();
    }
}
