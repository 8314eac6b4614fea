/*
 * Gates three user actions (posting, replying, and editing personal info) on switches fetched from
 * the backend config center. Each go method asks BackendCfgCenter for config type 3 through a
 * CfgCallback. The callback checks that the result is a BackendCfgFC holding a FunctionEnable,
 * then calls onGetSucc, or onGetFail otherwise. On success the action runs if its switch is on; if
 * the switch is off, a dialog shows the server's tip text instead. On any failure the action still
 * runs, so a failed config fetch does not block the user.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter.Callback;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC;
import com.obrabex.apps.guimiquan.backendCfgCenter.functionControl.BackendCfgFC.FunctionEnable;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class FunctionControlBusiness {    
    /**
     * Created lazily by getInstance, which takes no lock.
     */
    private static FunctionControlBusiness _functionControlBusiness;    
    private static final String TAG = "com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness";
    
    private FunctionControlBusiness() {}
    
    public static FunctionControlBusiness getInstance() {
    	if(_functionControlBusiness == null) {
    		_functionControlBusiness = new FunctionControlBusiness();
    	}
    	return _functionControlBusiness;
    }
    
    /**
     * 请求下发功能开关，根据开关做不同处理
     * @param context
     * @param action 满足下发功能的条件时所要执行的事情
     */
    public void goPostGms(final Context context, final Runnable action) {
    	getFunctionEnable(context, new CfgCallback() {
    		
			@Override
			public void onGetSucc(FunctionEnable feFunctionEnable) {
				// A switch that is off means the action is never run for this call; only the tip
				// dialog appears.
				if(feFunctionEnable.getPostGmsEnable()) {
					action.run();
				}
				else {
					showTipsDialog(context, feFunctionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
    }
    
    /**
     * 请求回复动态功能开关，根据开关做不同处理
     * @param context
     * @param action 满足回复动态功能的条件时所要执行的事情
     */
    public void goReplyGms(final Context context, final Runnable action) {
    	getFunctionEnable(context, new CfgCallback() {
    		
			@Override
			public void onGetSucc(FunctionEnable feFunctionEnable) {
				if(feFunctionEnable.getReplyGmsEnable()) {
					action.run();
				}
				else {
					showTipsDialog(context, feFunctionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
    }
    
    /**
     * 请求修改个人信息功能开关，根据开关做不同处理
     * @param context
     * @param action 满足修改个人信息功能的条件时所要执行的事情
     */
    public void goEditMineInfo(final Context context, final Runnable action) {
    	getFunctionEnable(context, new CfgCallback() {
    		
			@Override
			public void onGetSucc(FunctionEnable feFunctionEnable) {
				if(feFunctionEnable.getEditMineInfoEnable()) {
					action.run();
				}
				else {
					showTipsDialog(context, feFunctionEnable.getTipsMsg());
				}
			}
			
			@Override
			public void onGetFail() {
				action.run();
			}
		});
    }
    
    /**
     * Adapts the config center's Callback to the two outcomes the go methods use. Subclasses
     * supply only onGetSucc and onGetFail.
     */
    private abstract class CfgCallback implements Callback {
    	
    	//获取配置回调，取出功能开关
		@Override
		public void onSucc(int type, IBackendCfg bcfg) {
			logMsg("getFunctionEnable back");
			// Type 3 is the type getFunctionEnable requests. A different type, a null result, or
			// another IBackendCfg subclass goes through onFail, which logs again and ends in
			// onGetFail.
			if(type != 3 || bcfg == null || ! (bcfg instanceof BackendCfgFC)) {
				logMsg("get BackendCfgFC fail null,type:" + type);
				onFail(type);
				return;
			}
			BackendCfgFC backendCfgFC = (BackendCfgFC)bcfg;
			FunctionEnable functionEnable = backendCfgFC.getFunctionEnable();
			// A config with no FunctionEnable is also treated as a failure, so onGetSucc never
			// receives null.
			if(functionEnable == null) {
				logMsg("get BackendCfgFC functionEnable fail,type:" + type);
				onGetFail();
				return;
			}
			onGetSucc(functionEnable);
		}
		
		//抽象方法，成功获取开关回调
		public abstract void onGetSucc(FunctionEnable feFunctionEnable);
		
		//抽象方法，失败回调
		public abstract void onGetFail();
		
		//失败也当获取失败
		@Override
		public void onFail(int type) {
			logMsg("get BackendCfgFC fail,type:" + type);
			onGetFail();
		}
    }
    
    private void getFunctionEnable(Context context, CfgCallback listener) {
    	logMsg("getFunctionEnable start");
    	// Requests config type 3, the same type CfgCallback.onSucc checks for.
    	BackendCfgCenter.getInstance(context).get(3, listener);
    }
    
    private void showTipsDialog(final Context context, String str) {
    	// A new dialog is built and shown for each tip.
    	initDialog(context, str).show();
	}
    
    private Dialog initDialog(final Context context, String str) {
    	final View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_message, null);
    	final Dialog dialog = DialogFactory.createCenterDialog(context, view, R.style.DialogStyle_Message, LayoutParams.WRAP_CONTENT, 0.5f, true);
    	
    	View okBtn = view.findViewById(R.id.gd_btn_ok);
		View cancelBtn = view.findViewById(R.id.gd_btn_cancel);
		TextView contentText = (TextView)view.findViewById(R.id.gd_text_content);
		// The text comes from FunctionEnable.getTipsMsg. A null message shows as empty text.
		contentText.setText(str);
    	
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
			    // OK only closes the dialog. Neither button runs the gated action.
			    dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
			    // Unlike dismiss, cancel also notifies any OnCancelListener set on the dialog
			    // before closing it.
			    dialog.cancel();
			}
		});
    	
    	return dialog;
    }
    
    private void logMsg(String msg) {
    	// Every log from this class goes through SwitchLogger at debug level, tagged with the full
    	// class name.
    	SwitchLogger.d(TAG, msg);
    }
}
