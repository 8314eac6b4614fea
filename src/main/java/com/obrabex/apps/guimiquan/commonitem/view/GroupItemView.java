/*
 * Shows a recommended group with its icon, name and initiator. A tap counts the event and reports
 * the click to the server. It then either shows the login dialog or opens the group's info page.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.GroupItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupItemView extends BaseItemView<GroupItemEntity> {

	private ImageView groupImageView;
	private TextView groupNameTxt;
	private TextView groupMasterTxt;
	
	public GroupItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
	
	@Override
	public void onClick(View v) {
		MtaNewCfg.count(activity, "v191_advertising_click", "v210_click_group");
		// The report is sent before the login check, so it also goes out for taps by logged-out
		// users.
		reportRecommendClick(itemEntity.getId());
		// A logged-out user gets the login dialog and is not taken to the group page.
		if (!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(activity, null);
			return ;
		}
		ActivityJump.startGroupInfoActivity(activity, itemEntity.getId(), "from_groupAd");
	}
	

	@Override
	protected void onCreate() {
		setContentView(R.layout.i_main_tag_group);
		groupImageView = (ImageView)contentView.findViewById(R.id.groupImageView);
		groupNameTxt = (TextView)contentView.findViewById(R.id.groupNameTxt);
		groupMasterTxt = (TextView)contentView.findViewById(R.id.groupMasterTxt);
	}

	@Override
	protected void setData() {
		BitmapLoader.execute(GmqUrlUtil.getSizeUrl(itemEntity.getIcon(), 1), groupImageView, "type_round_8");
		groupNameTxt.setText(itemEntity.getName());
		groupMasterTxt.setText("发起人： " + itemEntity.getMasterName());
		
		// The item view registers itself as the click listener, so taps land in onClick above.
		contentView.setOnClickListener(this);

	}
	
	private void reportRecommendClick(String groupId) {
		Map<String, String> map = new HashMap<String, String>();
		Account account = LoginBusiness.getInstance().getAccount();
		map.put("auth", account.getAuth());
		map.put("pauth", account.getPauth());
		map.put("groupId", groupId);

		// The callback ignores success and error, and doParse returns null, so the response is
		// never used.
		HttpRequestHelper httpHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(final Object result) {
			}

			@Override
			public void onError(final int errCode) {
			}

			@Override
			public Object doParse(final JSONObject object) throws JSONException {
				return null;
			}

		});
		httpHelper.startGetting("/mobi/v6/group/recommend_click.json", map);
	}

}
