/*
 * Builds and shows a centered promotional dialog from a GmqHomeDialogEntity: an icon, a
 * description, an action button that opens the entity's link, and a close button. The two-argument
 * constructor inflates the layout and wires everything at once through init(), so the entity must
 * be non-null and fully filled in before construction. Entities whose id is "1" use a bundled
 * drawable instead of loading imgUrl. For those entities, show() also reports an event before
 * displaying.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.ui.DialogFactory;

public class GmqHomeDialog {
    
	
    private Activity activity = null;
    private Dialog dialog = null;
    private GmqHomeDialogEntity entity = null;
    private ImageView iconImg;
    private TextView descTxt;
    private TextView actionBtn;
    private ImageButton cancelBtn;
    
    /**
     * Both buttons share this listener, and each one cancels the dialog first. Only the action
     * button then hands entity.link to LinkFactory, so the link opens after the dialog is gone.
     */
    private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.gmq_home_dialog_ok_btn:
				dialog.cancel();
				LinkFactory.execute(activity, entity.link);
				break;
			case R.id.gmq_home_dialog_cancel_btn:
				dialog.cancel();
				break;
			}
		}
	};
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing GmqHomeDialog
	 * instance, such as one made with the no-argument constructor.
	 */
	public class GmqHomeDialogEntity {
		String id;
		String imgUrl;
		String desc;
		String btnDesc;
		String link;
		
		public GmqHomeDialogEntity(String id, String imgUrl, String desc, String btnDesc, String link) {
			this.id = id;
			this.imgUrl = imgUrl;
			this.desc = desc;
			this.btnDesc = btnDesc;
			this.link = link;
		}
	}
	
    public GmqHomeDialog(Activity activity, GmqHomeDialogEntity entity) {
        this.activity = activity;
        this.entity = entity;
        init();
    }
    
    /**
     * Leaves activity, entity and dialog null; show() then returns early at its activity check, so
     * such an instance only serves to build entities.
     */
    public GmqHomeDialog(){}
    
    private void init() {
        Context context = activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gmq_home_dialog, null);
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.dialogNoTitle, LayoutParams.WRAP_CONTENT, 0.50F, true);
        
        iconImg = (ImageView)view.findViewById(R.id.gmq_home_dialog_icon_img);
        descTxt = (TextView)view.findViewById(R.id.gmq_home_dialog_desc_txt);
        actionBtn = (TextView)view.findViewById(R.id.gmq_home_dialog_ok_btn);
        cancelBtn = (ImageButton)view.findViewById(R.id.gmq_home_dialog_cancel_btn);
        
        // Written as "1".equals(...) so that a null id falls to the else branch and loads imgUrl
        // with the "type_sticker" loader type instead of throwing.
        if("1".equals(entity.id)) {
        	iconImg.setBackgroundResource(R.drawable.hair_dialog_icon);
        }else {
        	BitmapLoader.execute(entity.imgUrl, iconImg, "type_sticker");
        }

        descTxt.setText(entity.desc);
        actionBtn.setText(entity.btnDesc);
        actionBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
    }
    
    public void show() {
    	// Guards instances built with the no-argument constructor, whose activity and dialog were
    	// never set.
    	if( null == activity ) {
    		return;
    	}
    	
    	if (null != entity && "1".equals(entity.id)){
    		ReportClient.report(activity, "hair_recommend_dialog");
    	}
    	
        dialog.show();
    }
}
