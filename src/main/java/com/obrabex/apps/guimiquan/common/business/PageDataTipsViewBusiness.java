/*
 * Drives a tips panel inflated from layout_include_page_data_tips, switching it among hidden,
 * loading, empty-data and error looks. The constructor builds two preset DataState objects, one
 * for empty data and one for errors, which the setters can edit. showNull and showError apply
 * those presets, and show applies any state made with StateBuilder. Every show method first stops
 * the loading animation and makes the root view visible. It then copies only the non-null fields
 * of the state onto the widgets, so a field left unset keeps the text and visibility from the
 * previous call. The constructor ends by hiding the panel, so nothing appears until a show method
 * is called.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

/**
 * 显示页面状态（错误，空或loading）
 *
 */
public class PageDataTipsViewBusiness {
    
    /**
     * Single hook run when the action button is clicked; each state carries its own, and setAction
     * wires it to the button.
     */
    public interface CallBack{
        public void onAction();
    }
    
    /**
     * Holds what one panel look shows; a null string or an iconId of -1 means that widget is left
     * as it is. Its accessors are private, yet the enclosing class can still call them, because
     * Java lets an outer class reach the private members of its nested classes.
     */
    public static class DataState {
        
        private String actionTips;
        
        private CallBack callBack;
        
        private String tips;
        
        private String tips1;
        
        /**
         * -1 marks no icon; any other value is passed to setImageResource as a drawable resource
         * id.
         */
        private int iconId = -1;
        
        private String getActionTips() {
            return actionTips;
        }

        private void setActionTips(String actionTips) {
            this.actionTips = actionTips;
        }

        private CallBack getCallBack() {
            return callBack;
        }

        private void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        private String getTips() {
            return tips;
        }

        private void setTips(String tips) {
            this.tips = tips;
        }
        
        private String getTips1() {
            return tips1;
        }

        private void setTips1(String tips1) {
            this.tips1 = tips1;
        }

        private int getIconId() {
            return iconId;
        }

        private void setIconId(int iconId) {
            this.iconId = iconId;
        }
       
    }
    
    /**
     * Fluent builder for DataState, used by the preset initializers and by callers of show. It has
     * no setter for tips1, so states made here leave the secondary text untouched. create returns
     * the same instance it filled, so further builder calls would still change the returned state.
     */
    public static class StateBuilder {
        
        private DataState _dataState;
        
        public StateBuilder() {
            _dataState = new DataState();
        }
        
        public StateBuilder setActionTips(String actionTips) {
            _dataState.setActionTips(actionTips);
            return this;
        }
        
        public StateBuilder setCallBack(CallBack callBack) {
            _dataState.setCallBack(callBack);
            return this;
        }
        
        public StateBuilder setTips(String tips) {
            _dataState.setTips(tips);
            return this;
        }
        
        public StateBuilder setIconId(int iconId) {
            _dataState.setIconId(iconId);
            return this;
        }
        
        public DataState create() {
            return _dataState;
        }
        
    }
    
    /**
     * Root of the included layout; hide and the show methods switch its visibility.
     */
    private View _view;
    
    private Button _actionBtn;
    
    private ImageView _iconImg;
    
    private TextView _tipsTxt;
    
    private TextView _tips1Txt;
    
    /**
     * Loading overlay container; _loadingImg inside it must have an AnimationDrawable background,
     * because showLoading and hideLoading cast it.
     */
    private View _loadingView;
    
    private ImageView _loadingImg;
    
    private DataState _nullDataState = new DataState();
    
    private DataState _errorDataState;
    
    /**
     * Any exception raised while looking up or casting the widgets is replaced by one Exception
     * naming the expected layout, and the original cause is not attached. After the lookups the
     * widgets are reset and the panel hidden. Only then are the presets built, since they need the
     * view's Context for string resources.
     */
    public PageDataTipsViewBusiness(View view) throws Exception {
        _view = view;
        
        try {
            _actionBtn = (Button)_view.findViewById(R.id.layout_include_page_data_tips_action_btn);
            _iconImg = (ImageView)_view.findViewById(R.id.layout_include_page_data_tips_icon_img);
            _tipsTxt = (TextView)_view.findViewById(R.id.layout_include_page_data_tips_tips_txt);
            _tips1Txt = (TextView)_view.findViewById(R.id.layout_include_page_data_tips_tips1_txt);
            _loadingView = _view.findViewById(R.id.layout_include_page_data_tips_loading);
            _loadingImg = (ImageView)_loadingView.findViewById(R.id.loading_img);
        } catch (Exception e) {
            throw new Exception("the view is not inflate from R.layout.layout_include_page_data_tips");
        }
        
        initView();
        
        initNullState(view.getContext());
        initErrorState(view.getContext());
    }
    
    private void initNullState(Context context) {
        // The empty preset only sets an icon; its texts and callback stay null until the setNull*
        // methods fill them.
        _nullDataState = new StateBuilder().setIconId(R.drawable.ic_prompt_no_data).create();
    }
    
    private void initErrorState(Context context) {
        // The error preset starts with the server-error text, a click-to-refresh label and the
        // error icon but no callback, so its button stays hidden until setErrorActionCallBack is
        // called.
        _errorDataState = new StateBuilder().setTips(context.getResources().getString(R.string.prompt_server_error))
                                            .setActionTips(context.getResources().getString(R.string.prompt_click_refresh))
                                            .setIconId(R.drawable.prompt_load_error_icon)
                                            .create();
    }
    
    /**
     * Default look: icon and main text shown, button, secondary text and loading overlay gone;
     * then the whole panel is hidden.
     */
    private void initView() {
        _actionBtn.setVisibility(View.GONE);
        _iconImg.setVisibility(View.VISIBLE);
        _tipsTxt.setVisibility(View.VISIBLE);
        _tips1Txt.setVisibility(View.GONE);
        
        _loadingView.setVisibility(View.GONE);
        
        hide();
    }
    
    /**
     * Replaces any earlier click listener on the button, so only the callback of the last shown
     * state fires.
     */
    private void setAction(final CallBack callBack) {
        _actionBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onAction();
                }
            }
        });
    }
    
    public void hide() {
        hideLoading();
        _view.setVisibility(View.GONE);
    }
    
    public void setNullTips(String tips) {
        _nullDataState.setTips(tips);
    }
    
    public void setNullTips1(String tips1) {
        _nullDataState.setTips1(tips1);
    }
    
    public void setErrorTips(String tips) {
        _errorDataState.setTips(tips);
    }
    
    /**
     * Puts the same label on both presets; the per-state setters below change just one.
     */
    public void setActionTips(String actionTips) {
        _nullDataState.setActionTips(actionTips);
        _errorDataState.setActionTips(actionTips);
    }
    
    public void setNullActionTips(String actionTips) {
        _nullDataState.setActionTips(actionTips);
    }
    
    public void setErrorActionTips(String actionTips) {
        _errorDataState.setActionTips(actionTips);
    }
    
    public void setNullIcon(int iconId) {
        _nullDataState.setIconId(iconId);
    }
    
    public void setErrorIcon(int iconId) {
        _errorDataState.setIconId(iconId);
    }
    
    public void setNullActionCallback(CallBack callBack) { 
        _nullDataState.setCallBack(callBack);
    }
    
    public void setErrorActionCallBack(CallBack callBack) {
        _errorDataState.setCallBack(callBack);
    }
    
    public void showNull() {
        
        hideLoading();
        
        _view.setVisibility(View.VISIBLE);
        
        DataState state = _nullDataState;
        
        if (state.getActionTips() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        
        // The callback alone decides the final button visibility. A label with no callback is set
        // as text, but the button still ends GONE. A callback with no label shows the button with
        // whatever text it already had.
        if (state.getCallBack() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        }
        
        if (state.getTips() != null) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        
        if (state.getTips1() != null) {
            _tips1Txt.setVisibility(View.VISIBLE);
            _tips1Txt.setText(state.getTips1());
        }
        
        // -1 skips the icon update, leaving the icon from the previous state or from the layout.
        if (state.getIconId() != -1) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
        }
    }
    
    /**
     * 显示error数据状态
     */
    public void showError() {
        
        hideLoading();
        
        _view.setVisibility(View.VISIBLE);
        
        DataState state = _errorDataState;
        
        // Unlike showNull, this look never touches the secondary text, so text set by an earlier
        // showNull or show stays visible.
        if (state.getActionTips() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        
        if (state.getIconId() != -1) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
            // 始终使用固定的错误图标
            _iconImg.setImageResource(R.drawable.prompt_load_error_icon);
        }
        
        if (state.getTips() != null) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        
        if (state.getActionTips() != null) {
            _actionBtn.setText(state.getActionTips());
        }
        
        if (state.getCallBack() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Shows the overlay over whatever the panel already holds and starts the frame animation; it
     * does not reset the tips widgets.
     */
    public void showLoading() {
        _view.setVisibility(View.VISIBLE);
        _loadingView.setVisibility(View.VISIBLE);
        // 拦截点击，避免loading时点击到下层的view
        _loadingView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        AnimationDrawable loading = (AnimationDrawable)_loadingImg.getBackground();
        loading.start();
    }
    
    /**
     * hide and every show method call this first, so the animation is stopped before any
     * non-loading look; stop is skipped when the animation is not running.
     */
    private void hideLoading() {
        _loadingView.setVisibility(View.GONE);
        
        AnimationDrawable loading = (AnimationDrawable)_loadingImg.getBackground();
        if (loading.isRunning()) {
            loading.stop();
        }
    }
    
    /**
     * Same steps as showNull but for a state the caller supplies, for example new
     * StateBuilder().setTips(text).setIconId(id).create(). Passing null throws a
     * NullPointerException at the first getter.
     */
    public void show(DataState state) {
        hideLoading();
    
        _view.setVisibility(View.VISIBLE);
        if (state.getActionTips() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            _actionBtn.setText(state.getActionTips());
        }
        
        if (state.getCallBack() != null) {
            _actionBtn.setVisibility(View.VISIBLE);
            setAction(state.getCallBack());
        } else {
            _actionBtn.setVisibility(View.GONE);
        } 
        
        if (state.getTips() != null) {
            _tipsTxt.setVisibility(View.VISIBLE);
            _tipsTxt.setText(state.getTips());
        }
        
        if (state.getTips1() != null) {
            _tips1Txt.setVisibility(View.VISIBLE);
            _tips1Txt.setText(state.getTips1());
        }
        
        if (state.getIconId() != -1) {
            _iconImg.setVisibility(View.VISIBLE);
            _iconImg.setImageResource(state.getIconId());
        }
    }
    
    /**
     * Lets callers check whether the button of the empty or error look will do anything when
     * clicked.
     */
    public boolean hasNullActionCallBack() {
        return _nullDataState.getCallBack() != null;
    }
    
    public boolean hasErrorActionCallBack() {
        return _errorDataState.getCallBack() != null;
    }
    
}
