/*
 * Shows a fixed upgrade link in place of the original post's content and runs the app's upgrade
 * check when the link is tapped. When the post is deleted, a single deletion notice shows instead.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;

public class MyReplyPostUpgradeView implements IMyReplyPostView {
	private Activity activity;
	private View view;

	public MyReplyPostUpgradeView (Activity activity) {
		this.activity = activity;
	}
	
	@Override
    public void setViewContainer(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.my_reply_post_img_txt);
        view = viewStub.inflate();
    }
	
	@Override
	public void renderView (PostItemBaseEntity postItemEntity) {
	    // Both text views are looked up on every render inside the view that setViewContainer
	    // inflated, so that call must come first.
	    TextView deleteTxt = (TextView)view.findViewById(R.id.common_content_tips);
	    TextView contentTxt = (TextView)view.findViewById(R.id.my_reply_upgrade_content_txt);
	    // Unlike the other post views, every nonzero status shows the same notice.
	    if(postItemEntity.isDeleted()!=0){
	        deleteTxt.setText("原帖：帖子已被删除");
	        deleteTxt.setVisibility(View.VISIBLE);
	        contentTxt.setVisibility(View.GONE);
	        return;
	    }else{
	        deleteTxt.setVisibility(View.GONE);
	        contentTxt.setVisibility(View.VISIBLE);
	    }
    
		String text = activity.getString(R.string.upgrade_link);
		// The link text is a string resource parsed as HTML, and the click listener is set again
		// on every render.
		contentTxt.setText(Html.fromHtml(text));
		contentTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GmqUpgradeChecker.getInstance().check(activity);
			}
		});
	}
}
