/*
 * Builds the list header that shows two rows of at most five member icons. dataRefresh fetches an
 * active-user list, parses it into a list of lists with TopicExpertLogic.parseActiveUserList,
 * stores it and reports back through ICallback. A later dataRefreshSuccess call draws entry 0 into
 * the heat row and entry 1 into the post row. Each icon opens that member's zone. The stored
 * dataList is shared state between the fetch and the drawing, so drawing depends on an earlier
 * successful fetch.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicExpertHeadView {

	private Activity activity;
	private View view;
	private LoginBusiness loginBusiness;
	private String topicId;
	private LinearLayout heatIconLayout;
	private LinearLayout postIconLayout;
	private TextView heatNullTipTxt;
	private TextView postNullTipTxt;
	/**
	 * Recomputed for each row from that row's current width, then used to size every icon added to
	 * it.
	 */
	private int maxWidth;
	private int imageWidth;
	/**
	 * Null until a successful dataRefresh; drawing expects at least two entries, index 0 for the
	 * heat row and index 1 for the post row.
	 */
	private List<List<TopicExpertUserEntity>> dataList;

	TopicExpertHeadView(Fragment fragment, ViewGroup container, String topicId) {
		this.activity = fragment.getActivity();
		this.topicId = topicId;
		this.loginBusiness = LoginBusiness.getInstance();
		
		initView(container);
	}

	public View getView() {
		return this.view;
	}

	private void initView(ViewGroup container) {
		view = LayoutInflater.from(activity).inflate(R.layout.topic_expert_head_layout, container, false);
		heatIconLayout = (LinearLayout) view.findViewById(R.id.topic_expert_heat_layout);
		postIconLayout = (LinearLayout) view.findViewById(R.id.topic_expert_post_layout);
		heatNullTipTxt = (TextView) view.findViewById(R.id.topic_expert_heat_null_tip_txt);
		postNullTipTxt = (TextView) view.findViewById(R.id.topic_expert_post_null_tip_txt);
	}

	public void dataRefresh(final ICallback callback) {
		NHttpRequestHelper<List<List<TopicExpertUserEntity>>> httpRequestHelper =
				new NHttpRequestHelper<List<List<TopicExpertUserEntity>>>(activity, new NHttpRequestHelper.Callback<List<List<TopicExpertUserEntity>>>() {

					@Override
					public void onSuccess(List<List<TopicExpertUserEntity>> result) {
						// The reply may arrive after the activity has finished, and then the
						// stored data and the callback are both skipped.
						if(activity == null || activity.isFinishing()) {
							return;
						}
						
						dataList = result;
						callback.onHeadSuccess();
					}

					@Override
					public void onError(int errCode, JSONObject jsonObject) {
						if(activity == null || activity.isFinishing()) {
							return;
						}
						
						callback.onHeadFailed();
					}

					@Override
					public List<List<TopicExpertUserEntity>> doParse(
							JSONObject jsonObject) throws JSONException {
						TopicExpertLogic logic = new TopicExpertLogic(activity);
						return logic.parseActiveUserList(jsonObject);
					}
				});
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("id", topicId);
		// When the activity is already finishing, the request is never sent and the callback never
		// fires.
		if(activity == null || activity.isFinishing()) {
			return;
		}
		
		httpRequestHelper.startGetting("/mobi/v6/topic/active_user_list.json", params);
	}

	public void dataRefreshSuccess() {
		addExpertHeadIntoLayout();
	}

	private void addExpertHeadIntoLayout() {
		// Drawing is queued on the view's message queue rather than done at once, so the row
		// widths read in addExpertHead come from a pass that has had the chance to lay out the
		// header.
		view.post(new Runnable() {

			@Override
			public void run() {
				addExpertHead(heatIconLayout, dataList.get(0));
				addExpertHead(postIconLayout, dataList.get(1));
			}
		});
	}

	private void addExpertHead(LinearLayout layout, List<TopicExpertUserEntity> entityList) {
		// A null or empty group clears icons left from an earlier refresh and shows that row's
		// empty tip instead.
		if (entityList == null || entityList.size() == 0) {
			layout.removeAllViews();
			showNullTip(layout);
			return ;
		} else {
			// Worked example: a row 720 px wide with 17 dp converting to 34 px gives maxWidth 686
			// and imageWidth 137 after integer division by 5.
			maxWidth = layout.getWidth() - GmqUtil.dp2px(activity, 17);
			imageWidth = maxWidth / 5;
			
			hideNullTip(layout);
			layout.removeAllViews();
			for (int i = 0; i < entityList.size(); i++) {
				// At most five icons are drawn, matching the five slots the width was divided
				// into.
				if (i >= 5) {
					break;
				}

				TopicExpertUserEntity entity = entityList.get(i);
				addExpertHeadContent(layout, entity);
			}
		}
	}

	private void addExpertHeadContent(LinearLayout layout, TopicExpertUserEntity entity) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.topic_expert_head_content_layout, layout, false);
		ImageView headImg = (ImageView) contentView.findViewById(R.id.content_icon_img);
		ImageView headOnlineImg = (ImageView) contentView.findViewById(R.id.content_icon_online_img);

		setHeadImage(headImg, entity.getIcon());
		headImg.setOnClickListener(new ViewClickListener(entity));

		headOnlineImg.setVisibility(entity.isOnline() ? View.VISIBLE : View.GONE);

		// Each icon cell is a square of imageWidth on both sides.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
		
		layout.addView(contentView);
	}

	private void showNullTip(LinearLayout layout) {
        // Any layout other than the heat row is treated as the post row.
        if(layout == heatIconLayout){
        	heatNullTipTxt.setVisibility(View.VISIBLE);
        }else{
        	postNullTipTxt.setVisibility(View.VISIBLE);
        }
    }
	private void hideNullTip(LinearLayout layout) {
        if(layout == heatIconLayout){
        	heatNullTipTxt.setVisibility(View.GONE);
        }else{
        	postNullTipTxt.setVisibility(View.GONE);
        }
    }

	private void setHeadImage(ImageView headImg, String url) {
		// The loader is given a style key along with the URL and target view; the image is not
		// loaded here directly.
		BitmapLoader.execute(url, headImg, "type_circle_head");
	}

	/**
	 * Each icon gets its own listener holding that icon's entity, so a click opens the right
	 * member.
	 */
	private class ViewClickListener implements View.OnClickListener {

		private TopicExpertUserEntity entity;

		public ViewClickListener(TopicExpertUserEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			ZoneActivity.startActivityToZoneMain(activity, entity.getUserId(), 5, entity.getStatus());
		}
	}
	
	/**
	 * For each request at most one of these methods is called, and neither is called once the
	 * activity is finishing.
	 */
	interface ICallback {
		void onHeadSuccess();
		
		void onHeadFailed();
	}
}
