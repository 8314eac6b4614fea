/*
 * Shows a non-cancelable maintenance notice whose OK button finishes the activity. The constructor
 * builds the tip dialog with the default tip from a new Maintence. It then requests config type 1
 * from the backend config center and swaps in the returned tip if the request succeeds; on failure
 * the default text stays.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;

public class MaintenceDialog {

    private Activity _activity = null;
    private GmqTipDialog _dialog = null;
    private BackendCfgMix.Maintence _maintence = null;
    
    public MaintenceDialog(Activity activity) {
        _activity = activity;
        _maintence = new BackendCfgMix.Maintence();
        init();
        start();
    }

    private void init() {
        _dialog = new GmqTipDialog(_activity, R.drawable.pop_icon_noconnection, _maintence.tip, "\u786e \u5b9a", false, 
                new GmqTipDialog.Callback(){
            
                    @Override
                    public boolean onOk() {
                        _activity.finish();
                        // Returning true also dismisses the tip dialog.
                        return true;
                    }
            
                    @Override
                    public void onCancel() {
                        
                    }
        });
    }
    
    private void start() {
        getNewTip();
    }
    
    private void getNewTip() {
        BackendCfgCenter.getInstance(_activity).get(1, new BackendCfgCenter.Callback() {
            
            @Override
            public void onSucc(int type, IBackendCfg cfg) {
                // The cast depends on type 1 yielding a BackendCfgMix. setMsg updates the text
                // even if the dialog is already showing.
                BackendCfgMix mix = (BackendCfgMix)cfg;
                _maintence = mix.getMaintence();
                _dialog.setMsg(_maintence.tip);
            }
            
            @Override
            public void onFail(int type) {
                
            }
        });
    }
    
    public void show() {
        _dialog.show();
    }
    
}
