/*
 * Fills the base view's content stub with a fixed layout whose only content is an upgrade tip
 * rendered from an HTML string resource; tapping the tip starts the app's upgrade check. It adds
 * nothing to renderView, so only the shared header changes from one item to the next.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;

public class ReplyActivePostItemView extends ReplyActivePostBaseView<PostItemBaseEntity>{
	
	public ReplyActivePostItemView(Activity activity, ViewGroup container) {
		super(activity, container);
	}

	@Override
	public void onCreateView() {
		super.onCreateView();
		View contentView = setContentView(R.layout.replyactive_post_item);
		TextView upView = (TextView) contentView.findViewById(R.id.upgradetip_txt);
		
		upView.setText(Html.fromHtml(_activity.getString(R.string.common_upgrade_html)));
		upView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	GmqUpgradeChecker.getInstance().check(_activity);
            }
        });
	}
	
}
