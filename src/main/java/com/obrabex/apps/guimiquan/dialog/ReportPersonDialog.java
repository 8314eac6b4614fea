/*
 * Builds a menu dialog whose items are the names of the given report reasons, and sends a report
 * about user uid for whichever reason is picked. The constructor builds the dialog at once, so
 * show() can be called right after construction. Picking an item records an event, calls
 * GmsDataMaker.reportUser with the chosen reason's id, and shows a tip chosen from the reply code
 * or from a request error.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPersonDialog {
    private Activity activity;
    private String uid;
    /**
     * Menu position i maps back to reportEntitys.get(i), so the caller should not reorder or
     * resize this list after construction.
     */
    private List<ReportEntity> reportEntitys;
    
    private GmqMenuDialog dialog;
    
    public ReportPersonDialog(Activity act, String uid, List<ReportEntity> reportEntitys){
        this.activity = act;
        this.uid = uid;
        this.reportEntitys = reportEntitys;
        // init() must run here so that dialog is non-null before show() is first called.
        init();
    }
    
    public void show(){
        this.dialog.show();
    }
    
    private void init(){
        List<String> strList = new ArrayList<String>();
        // An empty list gives a menu with no items.
        for (int i = 0; i < this.reportEntitys.size(); i++) {
            strList.add(this.reportEntitys.get(i).name);
        }
        this.dialog = new GmqMenuDialog(this.activity, "举 报", strList, new GmqMenuDialog.Callback(){
            @Override
            public void onItemClick(int position) {
                MtaNewCfg.count(activity, "v180_inform_person");
                
                // The clicked position indexes the same list the names were copied from, so the id
                // sent always belongs to the name shown.
                new GmsDataMaker().reportUser(activity, uid, reportEntitys.get(position).id, new HttpListener() {
                    
                    @Override
                    public void onReceive(int ret, JSONObject response) {
                        // 38: already reported
                        if (ret == 38) {
                            // Reply code 38 gets its own message, 0 means success, and every other
                            // code falls through to the generic failure tip.
                            Tip.show(activity, "已经举报过了");
                        } else if (ret == 0) {
                            Tip.show(activity, R.string.gms_report_success);
                        } else {
                            Tip.show(activity, R.string.gms_report_failed);
                        }
                    }
                    
                    @Override
                    public void onError() {
                        // A request error shows the same failure tip as a non-zero, non-38 reply
                        // code.
                        Tip.show(activity, R.string.gms_report_failed);
                    }
                });
                
            }

            // Cancelling sends no report and records no event.
            @Override
            public void onCancel() {
                
            }
            
        });
    }

}
