/*
 * Builds a three-entry drop-down menu for a chat screen and routes the tapped entry to a
 * caller-supplied callback. The constructor stores the activity, anchor view and callback, then
 * calls init, which builds the item list and the OverFlowDialog once. show only displays that
 * prebuilt dialog. An item's position in the list picks the callback method, so the order of the
 * adds and the switch cases must stay aligned.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;

import java.util.ArrayList;
import java.util.List;

public class TalkMoreOverFlowDialog {
    private Activity activity;
    private OverFlowDialog overFlowDialog;
    private View parentView = null;
    private TalkMoreOverFlowCallback moreOverFlowCallback;
	
    public TalkMoreOverFlowDialog(Activity activity, View parentView, TalkMoreOverFlowCallback moreOverFlowCallback) {
        this.activity = activity;
        this.parentView = parentView;
        this.moreOverFlowCallback = moreOverFlowCallback;
        
        // init must run after the fields are assigned, because the dialog takes activity and
        // parentView and the click handler reads moreOverFlowCallback.
        init();
    }
    
    private void init(){
        List<OverFlowDialog.OverFlowItem> itemNames = new ArrayList<OverFlowDialog.OverFlowItem>();
        itemNames.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_talk_clear, "清除聊天记录"));
        itemNames.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_talk_person_page, "查看主页"));
        itemNames.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_talk_report, "举报"));
        
        AbsDropDownDialog.Callback callback = new AbsDropDownDialog.Callback() {
            @Override
            public void onClick(int position) {
                // position is the index into itemNames: 0 clears messages, 1 opens the zone, 2
                // reports, and any other value is ignored.
                switch (position) {
                case 0:
                    moreOverFlowCallback.onClearMsg();
                    break;
                case 1:
                    moreOverFlowCallback.onZone();
                    break;
                case 2:
                    moreOverFlowCallback.onReport();
                    break;
                default:
                    break;
                }
            }
        };
		
        overFlowDialog = new OverFlowDialog(activity, parentView, itemNames, callback);
    }
    
    public void show() {
        overFlowDialog.show();
    }
    
    /**
     * Receives the menu choices; the instance is called directly on each tap, so it must not be
     * null.
     */
    public interface TalkMoreOverFlowCallback{
        void onClearMsg();
        void onZone();
        void onReport();
    }
}
